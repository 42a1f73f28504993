package com.dalnelin.configurator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Address editor that shows either a dotted four part numeric form or a free text host name. A
 * check box switches between them, and the current value is carried across the switch.
 */
public class Address extends JPanel implements ActionListener, FocusListener
{


	private Font font_;
    private NumericTextField[] fields_ = new NumericTextField[4];

    // Overrides requestFocus() to flag focus requests made in code, so that
    // focusLost ignores the resulting focus changes.

    private JTextField strField_ = new JTextField(10)
    {
        public void requestFocus()
        {
            requestingFocus_ = true;
            super.requestFocus();
            requestingFocus_ = false;
        }
    };

	private Vector listeners_ = new Vector();
    private JPanel addressPanel_ = new JPanel();

    // Also flags focus requests made in code.

    private JCheckBox octetCheckBox_ = new JCheckBox("Octet")
    {
        public void requestFocus()
        {
            requestingFocus_ = true;
            super.requestFocus();
            requestingFocus_ = false;
        }
    };

	private boolean isOctet_ = false;
    // Lets the octet check box be disabled while the editor component is not focused.
    private boolean isEditor_ = false;
    // Flag reporting whether the current focus change was caused by requestFocus().
    // Flag suspending focus lost actions while switching between the string editor and the octet editor.
    // Flag telling whether the component is in the process of reporting an error.

	private boolean requestingFocus_ = false;
    private boolean switchingEditFormat_ = false;
    private boolean reportingError_ = false;

	/**
	 * Editor mode keeps the octet check box disabled until the component gains focus.
	 */
	public Address(boolean isEditor)
	{
		this("");
        isEditor_ = isEditor;

        // Turn the checkbox off for edit.
        if( isEditor_ == true )
        	octetCheckBox_.setEnabled(false);
	}

	/**
	 * isEditor_ is still false at this point, so the check box test further down never disables
	 * anything when this constructor is called on its own.
	 */
	public Address(String value)
	{
        addFocusListener(this);

        Font oldFont = getFont();
        font_ = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());

		setLayout(new BorderLayout());

        // Build up individual components
		addressPanel_.setLayout(new BoxLayout(addressPanel_, BoxLayout.X_AXIS));

		for (int i = 0; i < 4; i++)
		{
			// Each part is three characters wide. The requestFocus override marks focus moves made
			// by code so focusLost ignores them.
			fields_[i] = new NumericTextField(3, true)
			{
			    // Flags focus requests made in code.

			    public void requestFocus()
			    {
			        requestingFocus_ = true;
			        super.requestFocus();
			        requestingFocus_ = false;
			    }
			};

			fields_[i].addFocusListener(this);
			fields_[i].addActionListener(this);

            // The mouse listeners at the individual component level mask the mouse events that need to be
            // passed up from the composite component. This is relevant mostly to tooltip processing because
            // these events are responsible for releasing the tooltip after a mouseEntered event.

            fields_[i].addMouseListener
            (
                new MouseAdapter()
                {
                    public void mouseEntered(MouseEvent me) { processMouseEvent(me); }
                    public void mouseExited(MouseEvent me)  { processMouseEvent(me); }
                }
            );
		}
        
        octetCheckBox_.addFocusListener(this);
        
        
        // Turn the checkbox off for edit.
        if( isEditor_ == true )
        	octetCheckBox_.setEnabled(false);
        
		strField_.addFocusListener(this);
		strField_.addActionListener(this);

        // The mouse listeners at the individual component level mask the mouse events that need to be
        // passed up from the composite component. This is relevant mostly to tooltip processing because
        // these events are responsible for releasing the tooltip after a mouseEntered event.

        strField_.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseEntered(MouseEvent me) { processMouseEvent(me); }
                public void mouseExited(MouseEvent me)  { processMouseEvent(me); }
            }
        );

        octetCheckBox_.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Suppresses focusLost while the editor is swapped. Otherwise the removed
                    // field losing focus would run validation and broadcast a value midway through
                    // the switch.
                    switchingEditFormat_ = true;

                    String val = getValue();

                    if (octetCheckBox_.isSelected() == false)
                        makeString(val);
                    else
                    {
                        if (stringIsOctet(val) == false)
                            val = makeBestOctet(val);

                        makeOctet(val);
                    }

                    switchingEditFormat_ = false;

                    invalidate();
                    validate();
                    repaint();
                }
            }
        );

        JLabel dot = new JLabel(".");
        dot.setFont(font_);
		addressPanel_.add(fields_[0]);
		addressPanel_.add(dot);
		addressPanel_.add(fields_[1]);
        dot = new JLabel(".");
        dot.setFont(font_);
		addressPanel_.add(dot);
		addressPanel_.add(fields_[2]);
        dot = new JLabel(".");
        dot.setFont(font_);
        addressPanel_.add(dot);
		addressPanel_.add(fields_[3]);

		add(octetCheckBox_, BorderLayout.WEST);
		add(strField_, BorderLayout.CENTER);

		setValue(value);
	}

	private String makeBestOctet(String val)
	{
		int[] trialOctet = {0, 0, 0, 0};
		
		int ndx = 0;
		
		if (val == null)
			val = "";
		
		StringTokenizer tokenizer = new StringTokenizer(val, ".");
		
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			
			try
			{
				// A fifth token overflows the array. The resulting exception is caught and stops
				// parsing, so only the first four parts are used.
				trialOctet[ndx++] = Integer.parseInt(token);
			}
			catch (Exception e)
			{
				break;
			}
		}

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < 4; i++)
		{
			if (i > 0)
				sb.append('.');
			
			sb.append(trialOctet[i]);
		}
		
		return sb.toString();
	}
	
	public void processMouseEvent(MouseEvent me)
	{
		super.processMouseEvent(me);
	}

	/**
	 * A value counts as an octet only if it has exactly four dotted tokens made of digits.
	 * Anything else, including null or empty, goes to the text field.
	 */
	public void setValue(String value)
	{
		if (stringIsOctet(value))
			makeOctet(value);
		else
			makeString(value);
			
	}

	private boolean stringIsOctet(String value)
	{
		if ((value == null) || (value.length() == 0))
			return false;

		for (int i = value.length()-1; i >= 0; i--)
		{
			char ch = value.charAt(i);

			if (Character.isDigit(ch) || (ch == '.') )
				;
			else
				return false;
		}

		// *HACK* Rather than do char level checking, we'll naively just try to
		// tokenize.

		StringTokenizer st = new StringTokenizer(value, ".");

		// Empty tokens are skipped, so "1..2.3.4" also counts as four tokens.
		return st.countTokens() == 4;
	}

	/**
	 * Swaps the numeric panel into the center. Any parts not filled, whether through too few
	 * tokens or a parse failure, are set to "0".
	 */
	private void makeOctet(String value)
	{
		remove(strField_);
		add(addressPanel_, BorderLayout.CENTER);
        octetCheckBox_.setSelected(true);

        int i = 0;

		try
		{
			// Take the string and convert to the octets
			StringTokenizer st = new StringTokenizer(value, ".");

			for (; i < 4; i++)
			{
				if (st.hasMoreTokens() == false)
					break;

				String token = st.nextToken();

				// Parsing and reprinting drops leading zeros, so "010" is shown as "10".
				Integer component = new Integer(token);

                fields_[i].setText(component.toString());
			}
		}
		catch (Exception e)
		{
			// Just let the address stand as it is

		}
        finally
        {
            // Set the rest to 0
            for (; i < 4; i++)
                fields_[i].setText("0");
        }

		isOctet_ = true;
	}

	private void makeString(String value)
	{
		remove(addressPanel_);
        add(strField_, BorderLayout.CENTER);
		octetCheckBox_.setSelected(false);
		strField_.setText(value);
        isOctet_ = false;
	}

	/**
	 * In octet mode, any part that does not parse as an int is reported as "0". Range is not
	 * checked, so "999" passes through.
	 */
	public String getValue()
	{
		if (isOctet_ == false)
            return strField_.getText();
		else
		{
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < 4; i++)
			{
				if (i > 0)
					sb.append('.');

				try
				{
					String text = fields_[i].getText();

					// Safety parse; non-numeric text becomes 0.
					Integer.parseInt(text);

					sb.append(fields_[i].getText());
				}
				catch (Exception e)
				{
					sb.append("0");
				}
			}

			return sb.toString();
		}
	}

	/**
	 * Duplicate listeners are ignored.
	 */
	public void addActionListener(ActionListener al)
	{
		synchronized (listeners_)
		{
			if (listeners_.contains(al) == false)
				listeners_.addElement(al);
		}
	}

	public void removeActionListener(ActionListener al)
	{
		synchronized (listeners_)
		{
			if (listeners_.contains(al))
				listeners_.removeElement(al);
		}
	}

    public void requestFocus()
    {
        requestingFocus_ = true;

        if (isOctet_)
            fields_[0].requestFocus();
        else
            strField_.requestFocus();

        requestingFocus_ = false;
    }

	/**
	 * Focus is redirected after a 200 ms delay on a background thread, then back on the event
	 * thread. This lets a click on the check box finish before focus moves to the active editor.
	 */
	public void focusGained(FocusEvent fe)
	{
		Thread t = new Thread()
		{
			public void run()
			{
                try { Thread.sleep(200); }
                catch(Exception e) {}

                SwingUtilities.invokeLater
                (
                    new Runnable()
                    {
                        public void run()
                        {
                            if (fe.getSource() == octetCheckBox_)
                            {
                                if (isOctet_)
                                    fields_[0].requestFocus();
                                else
                                {
                                    strField_.requestFocus();

                                    strField_.setSelectionStart(0);
                                    // 999 simply exceeds any realistic text length, so the whole
                                    // text is selected.
                                    strField_.setSelectionEnd(999);
                                }
                            }
                        }
                    }
				);
			}
		};

		t.start();

		for (int i = 0; i < 4; i++)
		{
			if (fe.getSource() == fields_[i])
			{
                fields_[i].setSelectionStart(0);
                fields_[i].setSelectionEnd(999);
				break;
			}
		}

        // Focus events on the panel itself are not forwarded again, because proxying re-sends them
        // with this as the source.
        if (fe.getSource() == this)
            return;

        proxyFocusEventToParent(fe);

        // Turn the checkbox on for edit.
        if( isEditor_ == true )
        	octetCheckBox_.setEnabled(true);
	}

    private void proxyFocusEventToParent(FocusEvent fe)
    {
        processFocusEvent(new FocusEvent(this, fe.getID()));
    }

	/**
	 * Focus moves caused by code, by a format switch or by an error dialog are ignored.
	 */
	public void focusLost(FocusEvent fe)
	{
		if (requestingFocus_ || switchingEditFormat_ || reportingError_)
            return;

        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    // Return if there is a focusLost to this object or childs here most likely were artificially requested.
                    if
                    (
                        (fe.getSource() == Address.this) ||
                            fields_[0].hasFocus() ||
                                fields_[1].hasFocus() ||
                                    fields_[2].hasFocus() ||
                                        fields_[3].hasFocus() ||
                                            strField_.hasFocus() ||
                                                octetCheckBox_.hasFocus()
                    )
                        return;

                    if (checkSyntax() == false)
                        return;

                    broadcastContents();

                    // proxy to parent to indicate if actual focus lost
                    proxyFocusEventToParent(fe);

                    // Turn the checkbox off for edit.
                    if( isEditor_ == true )
                    	octetCheckBox_.setEnabled(false);
                }
            }
        );
    }

    /**
     * In text mode, the trimmed text must be empty or start with a letter. On failure an error
     * dialog is shown, focus returns to the field and false is returned.
     */
    private boolean checkSyntax()
    {
        if (isOctet_ == false)
        {
            // Trim off extraneous spaces.
            strField_.setText(strField_.getText().trim());

            String text = strField_.getText();

            if ((text.length() > 0) && (Character.isLetter(text.charAt(0)) == false))
            {
                // Set while the modal dialog is open so the focusLost it causes does not recurse
                // into validation.
                reportingError_ = true;

                JOptionPane.showMessageDialog(strField_, "Illegal Domain Name", "Illegal Name", JOptionPane.ERROR_MESSAGE);

                reportingError_ = false;

                strField_.requestFocus();
                strField_.setSelectionStart(0);
                strField_.setSelectionEnd(9999);

                return false;
            }
        }

        return true;
    }

	public void actionPerformed(ActionEvent ae)
	{
        if (checkSyntax() == false)
            return;

		broadcastContents();
	}

	/**
	 * Notifies listeners on the calling thread with this as the source, an id of 0 and an empty
	 * command.
	 */
	private void broadcastContents()
	{
        ActionEvent ae = new ActionEvent(this, 0, "");

		for (int i = 0; i < listeners_.size(); i++)
		{
			ActionListener al = (ActionListener)listeners_.elementAt(i);

            al.actionPerformed(ae);
		}
	}
}
