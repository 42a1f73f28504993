package com.dalnelin.configurator;

import javax.swing.FocusManager;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A text field that has the option of moving the focus to the next component
 * when the number of characters specified by the user has been entered.
 * <P>
 */
class NumericTextField extends JTextField
{
	/**
	 * -1 means no width was given; the focus jump is then disabled.
	 */
	private int cols_ = -1;
	private boolean strict_ = false;

  /**
	 * Instantiates a new NumericTextField with a specific number of characters.
	 * It also adds a check to the DocumentListener (see the checkCharacterCount() method) to determine if focus should be
	 * passed on to the next component in the line.
	 *
	 * <P>
	 * @param cols Number of columns in the text box ( allowed visible characters ).
	 * @param strict Determines whether we force focus to the next component when the field width has been reached.
	 */
	public NumericTextField(int cols, boolean strict)
	{
		// Runs the empty no-argument constructor first, so JTextField defaults apply before the
		// width is set.
		this();
		cols_ = cols;
		strict_ = strict;
		setColumns(cols);
		Document doc = getDocument();
		// Every kind of edit, including deletions, re-checks the length.
		doc.addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent de)
			{
				checkCharacterCount();
			}

			public void removeUpdate(DocumentEvent de)
			{
				checkCharacterCount();
			}

			public void insertUpdate(DocumentEvent de)
			{
				checkCharacterCount();
			}
		});
	}

	/**
	 * Instantiates a new NumericTextFeild with a default value specified in a string.
	 *
	 * <P>
	 * @param defaultValue Value to put into the field.
	 */
	public NumericTextField(String defaultValue)
	{
		this();
		// This constructor adds no document listener, so focus never moves on its own.
		setText(defaultValue);
	}

	/**
	 * Instantiates a new NumericTextField with a specific number of characters and default value.
	 * also adds a check to the DocumentListener (see the checkCharacterCount() method) to determine if focus should be
	 * passed on to the next component in the line.
	 *
	 * <P>
	 * @param cols Number of columns in the text box ( allowed visible characters ).
	 * @param defaultValue Value to put into the field.
	 * @param strict Determines whether we force focus to the next component when the field width has been reached.
	 */
	public NumericTextField(int cols, String defaultValue, boolean strict)
	{
		this(cols, strict);
		setText(defaultValue);
	}

	/**
	 * Instantiates a new NumericTextField with a default number of characters.
	 * Calls the inherited constructor from JTextField.
	 */
	public NumericTextField()
	{
	}

  	/**
	 * Checks the character count and passes the focus on to the next component if necessary
	 */
	private void checkCharacterCount()
	{
		// Auto-advance needs both a width and strict mode.
		if ((cols_ == -1) || (!strict_))
			return;
		// Exact equality: typing the 4th character into a 4-column field moves focus. Deleting
		// from 5 characters back down to 4 also triggers it.
		if (getText().length() == cols_)
		{
			FocusManager fm = FocusManager.getCurrentManager();
			fm.focusNextComponent(this);
		}
	}

}
