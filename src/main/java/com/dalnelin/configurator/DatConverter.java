/*
 * Converts a legacy line-based data file of whitespace-separated key and value pairs into the
 * block-structured settings held by a Config object. The file can also write such a Config back
 * out through its saveConfig call. convertConfigFile reads the file line by line and dispatches on
 * the first token of each line. Each recognized key is written into a named block (MAIN,
 * interface, database, connection, security, signature, comm_server) or through the two-argument
 * set. Some settings are held in local variables instead and applied to every later line starting
 * with "ID;", which readConnectionIDs turns into its own cloned connection block appended to MAIN.
 */
package com.dalnelin.configurator;

import com.dalnelin.appia.config.AppiaConfigurationData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class DatConverter
{
	/**
	 * These attribute names are fetched once from Config's static getters when the class is
	 * initialized and are shared by every instance.
	 */
	private static String        BLOCK_NAME = Config.getBlockNameAttribute();
	private static String   ATTRIB_DEPENDENCY = Config.getDependencyAttribute();
	private static String     ATTRIB_DEFAULT = Config.getDefaultAttribute();
	private static String        ATTRIB_TYPE = Config.getTypeAttribute();
	/**
	 * The configuration being built or saved; every read and write in this class goes through it,
	 * so one converter works on exactly one Config.
	 */
	private Config config_;

	DatConverter(Config config)
	{
		config_ = config;
	}

	/**
	 * Expects exactly two arguments, the data file and the output file; any other count prints the
	 * usage line and exits without writing anything.
	 */
	public static void main(String args[])
	{
		if (args.length != 2)
		{
			System.out.println("DatConverter <dat file> <ini file>");
			return;
		}

		System.out.println("*********************************************");
		System.out.println("*        CONVERTING COPPELIA DATA FILE      *");
		System.out.println("*********************************************\n");

		// The data file path is handed straight to the Config constructor; this method never calls
		// convertConfigFile itself.
		Config c = new Config("appia", new AppiaConfigurationData(),
		                      args[0], null, false, true);

		File file = new File(args[1]);
		FileOutputStream fos = null;
		// If the output file cannot be opened, the trace is printed and the method returns before
		// saveConfig, so no partial file is written.
		try { fos = new FileOutputStream(file); }
		catch (Exception e) { e.printStackTrace(); return; }

		// A save failure is only printed; the stream is still flushed and closed below so whatever
		// was written reaches disk.
		try { c.saveConfig(fos, true, false); }
		catch (Exception e) { e.printStackTrace(); }

		try { fos.flush(); fos.close(); }
		catch (Exception e) { e.printStackTrace(); }
	}

	public void saveFile(String filename)
	{
		File f = new File(filename);
		saveFile(f);
	}

	/**
	 * Serializes config_ with the same two flags that main uses; any exception, including failure
	 * to create the file, is printed rather than propagated.
	 */
	public void saveFile(File f)
	{
		try { config_.saveConfig(new FileOutputStream(f), true, false); }
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Fills config_ from the legacy file in one pass and then prunes the security and signature
	 * blocks if they ended up empty. Settings that only matter per connection are kept in locals
	 * while reading. Each "ID;" line takes their values as they stand at that moment, so such
	 * settings must appear above the ID lines they should affect.
	 */
	void convertConfigFile(File oldConfigFile)
	{
		// These locals hold settings read so far and are passed to readConnectionIDs;
		// sendResendInfinity starts as "OFF", so connections get no SEND_RESEND_INFINITY entry
		// unless an earlier line turned it on.
		String reject_msgtypes[] = null;
		String messageOnLogon    = null;
		String sendResendInfinity = "OFF";

		String mainBlock = "MAIN";
		String intBlock  = "interface";
		String dbBlock   = "database";
		String conBlock  = "connection";
		String secBlock  = "security";
		String sigBlock  = "signature";

		boolean validate_dates    = false;
		String adminString       = null;

		Hashtable block = config_.getBlock(mainBlock);

		// Registers each sub-block under a named entry of MAIN before any values are read, so
		// values set into these blocks later in the loop show up under MAIN as well.
		config_.set (mainBlock,"database", config_.getBlock(dbBlock));
		config_.set (mainBlock,"interface_block",  config_.getBlock(intBlock));
		config_.getBlock(conBlock);
		config_.set (mainBlock,"security", config_.getBlock(secBlock));
		config_.set (mainBlock,"signature", config_.getBlock(sigBlock));
		config_.set (mainBlock,"comm_server", config_.getBlock("comm_server"));

		//set the persistent db by default to file
		config_.set(dbBlock, "DATABASE_TYPE", "FILE");

		String val = "";

		try
		{
			FileInputStream f   = new FileInputStream (oldConfigFile);
			// DataInputStream.readLine is used only to split the file into lines; it returns null
			// at end of file, which ends the loop.
			DataInputStream d = new DataInputStream (f);
			try
			{
				String s = d.readLine();
				StringTokenizer t = null;
				while (s != null)
				{
					t = new StringTokenizer (s);
					// Lines with fewer than two whitespace-separated tokens are skipped entirely,
					// so a key with no value, or an "ID;" line containing no space, is ignored.
					if (t.countTokens() >= 2)
					{
						String id = t.nextToken();
						id.trim ();
						// Only the key is upper-cased, so keys match in any case while values are
						// stored exactly as written.
						id = id.toUpperCase ();
						// The checks below are independent ifs, not an else chain; each key string
						// appears once, so at most one branch consumes the value token for a given
						// line.
						if (id.compareTo ("LOCAL_PORT") == 0)
							config_.set("comm_server", "LISTENER_PORT", t.nextToken());
						if (id.compareTo ("BLOCK_QUEUE_LENGTH") == 0)
							config_.set ("BLOCK_QUEUE_LENGTH", t.nextToken ());
						if (id.compareTo ("BLOCK_QUEUE_WAIT") == 0)
							config_.set ("BLOCK_QUEUE_WAIT", t.nextToken ());
						if (id.compareTo ("OBJECTSTORE") == 0)
						{
							System.out.println("OBJECTSTORE is no longer supported");
						}
						if (id.compareTo ("FILEPATH") == 0)
							config_.set ("FILE_PATH", t.nextToken ().trim ());
						if (id.compareTo ("IIOP_PORT") == 0)
							config_.set (intBlock, "IIOP_PORT", t.nextToken ().trim ());
						if (id.compareTo ("LOGGER_IDLE_TIME") == 0)
							config_.set (dbBlock, "LOGGER_IDLE_TIME", t.nextToken ().trim ());

						if (id.compareTo ("SOCKET_TIMEOUT") == 0)
							config_.set ("SOCKET_TIMEOUT", t.nextToken ());
						if (id.compareTo ("GC_CYCLE_TIME") == 0)
							config_.set ("GC_CYCLE_TIME", t.nextToken ());
						if (id.compareTo ("GC_THRESHOLD") == 0)
							config_.set ("GC_THRESHOLD", t.nextToken ());
						if (id.compareTo ("LOGGER_MAX_OPERATION") == 0)
							config_.set(dbBlock, "LOGGER_MAX_OPERATIONS", t.nextToken());
						// "SQL" in any case is renamed to "JDBC"; any other value, e.g. "FILE", is
						// stored unchanged as the database type.
						if (id.compareTo("PERSISTENT_DB")==0)
						{
							String persistent_db = t.nextToken();
							if (persistent_db.equalsIgnoreCase("SQL"))
							{
								persistent_db = "JDBC";
							}
							// remove the old default to put in the new default
							block = config_.getBlock(dbBlock);
							block.remove ("database_type");
							config_.set(dbBlock, "DATABASE_TYPE", persistent_db);
						}
						if (id.compareTo ("SQL_URL") == 0)
							config_.set (dbBlock, "SQL_URL", t.nextToken ());
						if (id.compareTo ("SQL_DRIVER") == 0)
							config_.set (dbBlock, "SQL_DRIVER", t.nextToken ());
						if (id.compareTo ("SQL_USER") == 0)
							config_.set (dbBlock, "SQL_USER", t.nextToken ());
						if (id.compareTo ("SQL_PASSWORD") == 0)
							config_.set (dbBlock, "SQL_PASSWORD", t.nextToken ());
						if (id.compareTo ("USER_DEFINED_FILE") == 0)
							System.out.println("USER_DEFINED_FILE is no longer supported");

						// The value is split on commas, e.g. "D,F" gives a two-element array; a
						// later REJECT_MSGTYPES line replaces the array for all connection lines
						// read after it.
						if (id.compareTo ("REJECT_MSGTYPES") == 0)
						{
							StringTokenizer tt = new StringTokenizer(t.nextToken (), ",");
							reject_msgtypes = new String[tt.countTokens()];
							for (int i=0; tt.hasMoreTokens(); i++)
								reject_msgtypes[i] = tt.nextToken();
						}

						if (id.compareTo ("IIOP_IP") == 0)
							config_.set (intBlock, "IIOP_IP", t.nextToken ().trim ());

						if (id.compareTo ("LOG_DAYS") == 0)
							config_.set("LOG_DAYS", t.nextToken());
						// Becomes true only for "ON" in any case; any other value sets it back to
						// false.
						if (id.compareTo ("VALIDATE_DATES") == 0)
							validate_dates = t.nextToken().equalsIgnoreCase ("ON");

						// Only "ON" in any case has an effect: it links a debug block into MAIN
						// and sends debug output for all classes to the console; "OFF" leaves no
						// debug block at all.
						if (id.compareTo ("DEBUG") == 0)
						{
							String debug_output = t.nextToken ();
							if (debug_output.equalsIgnoreCase ("ON"))
							{
								config_.set (mainBlock, "debug", config_.getBlock("debug"));
								config_.set ("debug", "debug_output","CONSOLE");
								config_.set ("debug", "debug_class", "all");
							}
						}
						if (id.compareTo ("DEBUG_RV") == 0 ||
						        id.compareTo ("RV_DEBUG") == 0)
							config_.set (intBlock, "DEBUG_RV", t.nextToken ());

						// Only "OFF" is recorded; any other value leaves CONSOLE unset in MAIN.
						if (id.compareTo ("CONSOLE") == 0)
						{
							String t_console = t.nextToken ();
							if (t_console.equalsIgnoreCase ("OFF"))
							{
								config_.set(mainBlock, "CONSOLE", "OFF");
							}
						}

						if (id.compareTo ("LOGON_ACK") == 0)
						{
							config_.set("LOGON_ACK", t.nextToken());
						}
						if (id.compareTo ("DROP_OUTBOUND_MSG") == 0)
						{
							config_.set("DROP_OUTBOUND_MSG", t.nextToken());
						}
						if (id.compareTo ("MANGLE_OUTBOUND_MSG") == 0)
						{
							config_.set("MANGLE_OUTBOUND_MSG", t.nextToken());
						}
						if (id.compareTo ("PRINT_STACK_TRACE") == 0)
						{
							config_.set("PRINT_STACK_TRACE", t.nextToken());
						}
						if (id.compareTo ("LOG_DEBUG_INFO") == 0)
						{
							config_.set("LOG_DEBUG_INFO", t.nextToken());
						}
						if (id.compareTo ("RESEND_REQUEST_TIMEOUT") == 0)
						{
							;
						}
						if (id.compareTo ("DISPATCHERS") == 0)
							config_.set (intBlock, "DISPATCHERS", t.nextToken ());


						if (id.compareTo ("DEBUG_PERSISTENCE") == 0)
							config_.set (dbBlock, "DEBUG_PERSISTENCE", t.nextToken ());


						if (id.compareTo("RECONNECT_PERSISTENTDB") == 0)
						{
							config_.set(dbBlock,"RECONNECT_PERSISTENT_DB", t.nextToken());
						}
						// The old value "CONNECT" in any case maps to "ON"; every other value,
						// including "ON" itself, is written as "OFF".
						if (id.compareTo("SYNC_PERSISTENTDB") == 0)
						{
							String   sync_persistentdb = t.nextToken();
							if   (sync_persistentdb.equalsIgnoreCase ("CONNECT"))
							{
								sync_persistentdb = "ON";
							}
							else
							{
								sync_persistentdb = "OFF";
							}
							config_.set(dbBlock, "SYNC_PERSISTENT_DB", sync_persistentdb);
						}

						if (id.compareTo("CANCEL_IOIS") == 0)
						{
						}
						// The legacy flag is inverted: "OFF" in any case turns resend-infinity on
						// for connection lines that follow, while any other value leaves the
						// current setting unchanged.
						if (id.compareTo("NO_RESEND_INFINITY") == 0)
						{
							String gg =  t.nextToken ();

							if ((null != gg) &&
							(gg.equalsIgnoreCase("OFF")))
							{
								sendResendInfinity = "ON";
							}
						}
						if (id.compareTo("PASS_TESTREQUEST_PHRASE") == 0)
						{
							System.out.println("PASS_TESTREQUEST_PHRASE is no longer supported");

						}

						if (id.compareTo("PASS_TESTREQUEST") == 0)
						{
							System.out.println("PASS_TESTREQUEST is no longer supported");

						}

						if (id.compareTo("PASS_NEXTHEARTBEAT") == 0)
						{
							config_.set (conBlock, "PASS_NEXT_HEARTBEAT", t.nextToken ());
						}
						if (id.compareTo("PASS_EVERYHEARTBEAT") == 0)
						{
							config_.set (conBlock, "EVERY_HEART_BEAT", t.nextToken ());
						}
						if (id.compareTo("PASS_EVERYADMIN") == 0)
						{
							config_.set (intBlock, "EVERY_ADMIN", t.nextToken ());
						}
						if (id.compareTo("QUEUE_BY_ID") == 0)
							config_.set (conBlock, "QUEUE_BY_ID", t.nextToken ());

						if (id.compareTo("QUEUE_BY_MSGTYPE") == 0)
							config_.set (conBlock, "QUEUE_BY_MSGTYPE", t.nextToken ());

						// The type comparisons are case-sensitive; INPROC and OBSERVER both map to
						// INPROC, while unsupported or unknown types only print a message or are
						// ignored and leave INTERFACE_TYPE unset.
						if (id.compareTo("INTERFACE") == 0)
						{
							String type = t.nextToken();

							if (null != type)
							{
								if ((type.compareTo("INPROC") == 0) ||
								(type.compareTo("OBSERVER") == 0))
									config_.set(intBlock, "INTERFACE_TYPE", "INPROC");

								if (type.compareTo("RMI") == 0)
									config_.set(intBlock, "INTERFACE_TYPE", "RMI");

								if (type.compareTo("JMS") == 0)
									System.out.println("Legacy JMS not supported");

								if (type.compareTo("MQSERIES") == 0)
									config_.set(intBlock, "INTERFACE_TYPE", "MQSERIES");

								if (type.compareTo("TIBCO_RV") == 0)
									config_.set(intBlock, "INTERFACE_TYPE", "TIBCORV");

								if (type.compareTo("RV") == 0)
									System.out.println("RV interface is no longer supported");

								if (type.compareTo("TALARIAN") == 0)
									config_.set(intBlock, "INTERFACE_TYPE", "TALARIAN");
							}
						}
						if (id.compareTo("CHECK_REMOTE") == 0)
							config_.set ("CHECK_REMOTE", t.nextToken ());
						if (id.compareTo("DNS") == 0)
						{
						}
						if (id.compareTo("ENCRYPT_LOG_FILE") == 0)
							config_.set ("ENCRYPT_LOG_FILE", t.nextToken ());
						if (id.compareTo("NO_SERVER_CHECK") == 0)
						{
							;
						}
						if (id.compareTo("NO_IP_CHECK") == 0)
							config_.set ("NO_IP_CHECK", t.nextToken ());

						if (id.compareTo("SESSION_NOTIFICATION") == 0)
							config_.set (intBlock, "SESSION_NOTIFICATION", t.nextToken ());
						if (id.compareTo("TRIM_STRINGS") == 0)
						{
						}

						if (id.compareTo("AUTOCONNECT") == 0)
							config_.set ("AUTO_CONNECT", t.nextToken ());
						if (id.compareTo("TESTREQUEST_RETRIES") == 0)
							config_.set ("TEST_REQUEST_RETRIES", t.nextToken ());
						if (id.compareTo("DEBUG_THREADS") == 0)
							System.out.println("Legacy DEBUG_THREADS attribute no longer supported");

						// Held as the default sub-ID for connection lines; readConnectionIDs can
						// override it per line from the local firm field.
						if (id.compareTo("ADMIN_STRING") == 0)
							adminString = t.nextToken ();

						if (id.compareTo("GUI") == 0)
							System.out.println("Legacy Attribute 'GUI' no longer supported");

						if (id.compareTo("RESTORE") == 0)
							System.out.println("Legacy Attribute 'RESTORE' no longer supported");

						if (id.compareTo("TRADETABLE") == 0)
						{
							String gg =  t.nextToken ();

							if ((null != gg) &&
								(gg.compareTo("ON") == 0))
							{
									;
							}
						}

						if (id.compareTo("CALLBACKS") == 0)
							config_.set(intBlock, "USE_CALLBACKS", t.nextToken ());

						// The comparison is case-sensitive, so only "ON" sets LOG_HEART_BEATS;
						// "on" or "OFF" leave it unset.
						if (id.compareTo("LOG_HEARTBEAT") == 0)
						{
							String g = t.nextToken ();

							if ((null != g) &&
								(g.compareTo("ON") == 0))
								config_.set("LOG_HEART_BEATS", "ON");
						}

						// Joins all remaining tokens with single spaces, so "DESCRIPTION  Main
						// link" stores "Main link"; runs of whitespace are not kept.
						if (id.compareTo("DESCRIPTION") == 0)
						{
							val = "";
							while (t.countTokens () > 0)
							{
								if (val.length () > 0)
									val = val + " " + t.nextToken ();
								else
									val = t.nextToken ();
							}
							config_.set(secBlock, "DESCRIPTION", val);
						}

						if (id.compareTo("RVSUBJECT") == 0)
						{
						}

						if (id.compareTo("RVSERVICE") == 0)
							config_.set(intBlock, "RV_SERVICE",t.nextToken());

						if (id.compareTo("RVNETWORK") == 0)
							config_.set(intBlock, "RV_NETWORK",t.nextToken());

						if (id.compareTo("RVDAEMON") == 0)
							config_.set(intBlock, "RV_DAEMON",t.nextToken());

						if (id.compareTo("RVHOSTNAME") == 0)
							config_.set(intBlock, "RV_HOST_NAME",t.nextToken());

						if (id.compareTo("RVFULLSUBJECT") == 0)
							config_.set(intBlock, "RV_FULL_SUBJECT",t.nextToken());

						if (id.compareTo("RVUSEHAWK") == 0)
							config_.set(intBlock, "RV_USE_HAWK",t.nextToken());

						if (id.compareTo("RVPORT") == 0)
						{
						}

						if (id.equals("JNDI_CONTEXT_FACTORY"))
						{
						}

						if (id.equals("JNDI_PROVIDER_URL"))
						{
						}

						if (id.equals("TIBCO_SERVER_ID"))
							config_.set(intBlock, "TIBCO_SERVER_ID", t.nextToken());

						if (id.equals("TIBCO_API"))
							config_.set(intBlock, "TIBCO_API", t.nextToken());

						if (id.equals("TIBCO_SERVICE"))
							config_.set(intBlock, "TIBCO_SERVICE", t.nextToken());

						if (id.equals("TIBCO_NETWORK"))
							config_.set(intBlock, "TIBCO_NETWORK", t.nextToken());

						if (id.equals("TIBCO_DAEMON"))
							config_.set(intBlock, "TIBCO_DAEMON", t.nextToken());

						if (id.equals("TIBCO_CM_LEDGERFILE"))
							config_.set(intBlock, "TIBCO_CM_LEDGERFILE", t.nextToken());

						if (id.equals("TIBCO_LOCAL"))
							config_.set(intBlock, "TIBCO_LOCAL", t.nextToken());

						if (id.compareTo("TALARIAN_HOST") == 0){
							config_.set(intBlock, "TALARIAN_HOST", t.nextToken());
						}
						if (id.equals("TALARIAN_SERVER_ID"))
							config_.set(intBlock, "TALARIAN_SERVER_ID", t.nextToken());

						if (id.equals("TALARIAN_PROJECT"))
							config_.set(intBlock, "TALARIAN_PROJECT", t.nextToken());

						if ((id.compareTo("RMI_IP") == 0) ||
						        (id.compareTo("RMI_HOST") == 0))
						{
							config_.set(intBlock, "RMI_IP",t.nextToken());
						}

						if (id.compareTo("RMI_PORT") == 0)
							config_.set(intBlock, "RMI_PORT",t.nextToken());

						if (id.compareTo("RMI_ENCRYPTION") == 0)
							config_.set(intBlock, "RMI_ENCRYPTION",t.nextToken());



						if (id.compareTo("SSL_SERVER_CERT") == 0)
							config_.set("security", "SSL_SERVER_CERT",t.nextToken());

						if (id.compareTo("SSL_PASSWORD") == 0)
							config_.set(secBlock, "SSL_PASSWORD",t.nextToken());

						if (id.compareTo("SSL_SOCKETS") == 0) ;

						if (id.compareTo("SSL_CA_CERT") == 0)
							config_.set(secBlock, "SSL_CA_CERT",t.nextToken());

						if (id.compareTo("SSL_PRIVATE_KEY") == 0)
							config_.set(secBlock, "SSL_PRIVATE_KEY",t.nextToken());

						if (id.compareTo("SSL_ALGORITHM") == 0)
							config_.set(sigBlock, "SIGNATURE_ALGORITHM",t.nextToken());

						if (id.compareTo("SSL_KEY_STORE") == 0)
							;

						if (id.compareTo("FULL_OBJECT") == 0)
							config_.set(intBlock, "FULL_OBJECT",t.nextToken());


						if (id.compareTo("MQ_COPPELIA_SERVER_NAME") == 0)
							config_.set(intBlock, "MQ_SERVER",t.nextToken());

						if (id.compareTo("MQ_NAME_BY_TARGET_ID") == 0)
							config_.set(intBlock, "MQ_NAME_BY_TARGET_ID",t.nextToken());
						if (id.compareTo("MQ_BY_FIX_MSG_TYPE") == 0)
							config_.set(intBlock, "MQ_BY_FIX_MSG_TYPE",t.nextToken());
						if (id.compareTo("MQ_BY_VERSION") == 0)
							config_.set(intBlock, "MQ_BY_VERSION",t.nextToken());
						if (id.compareTo("MQ_HOST_NAME") == 0)
							config_.set(intBlock, "MQ_HOST",t.nextToken());

						if (id.compareTo("MQ_PORT") == 0)
							config_.set(intBlock, "MQ_PORT",t.nextToken());

						if (id.compareTo("MQ_USER") == 0)
							config_.set(intBlock, "MQ_USER",t.nextToken());

						if (id.compareTo("MQ_PASSWORD") == 0)
							config_.set(intBlock, "MQ_PASSWORD",t.nextToken());

						if (id.compareTo("MQ_SOURCE_QUEUE_NAME") == 0)
							config_.set(intBlock, "MQ_SOURCE_QUEUE",t.nextToken());

						if (id.compareTo("MQ_TARGET_QUEUE_NAME") == 0)
							config_.set(intBlock, "MQ_TARGET_QUEUE",t.nextToken());

						if (id.compareTo("MQ_QUEUE_NAME_SUFFIX") == 0)
							config_.set(intBlock, "MQ_QUEUE_NAME_SUFFIX",t.nextToken());

						if (id.compareTo("MQ_QUEUE_NAME_PREFIX") == 0)
							config_.set(intBlock, "MQ_QUEUE_NAME_PREFIX",t.nextToken());
						if (id.compareTo("MQ_CHANNEL_NAME") == 0)
							config_.set(intBlock, "MQ_CHANNEL",t.nextToken());
						if (id.compareTo("MQ_AUDIT_QUEUE_NAME") == 0)
							config_.set(intBlock, "MQ_AUDIT_QUEUE",t.nextToken());
						if (id.compareTo("MQ_COPPELIA_RESPONSE_QUEUE_NAME") == 0)
							config_.set(intBlock, "MQ_RESPONSE_QUEUE",t.nextToken());
						if (id.compareTo("MQ_SPECIAL_AUDIT") == 0)
							config_.set(intBlock, "MQ_SPECIAL_AUDIT",t.nextToken());

						if (id.compareTo("MQ_MANAGER_NAME") == 0)
							config_.set(intBlock, "MQ_MANAGER",t.nextToken());

						if (id.compareTo("MQ_MANAGER_NAME_OUTBOUND") == 0)
							config_.set(intBlock, "MQ_MANAGER_OUTBOUND",t.nextToken());

						if (id.compareTo("MQ_CHARACTER_SET") == 0)
							config_.set(intBlock, "MQ_CHARACTER_SET",t.nextToken());
						if (id.compareTo("MQ_ENCODING") == 0)
							config_.set(intBlock, "MQ_ENCODING",t.nextToken());

						if (id.compareTo("DISCONNECT_SCRIPT") == 0)
							config_.set("DISCONNECT_SCRIPT",t.nextToken());

						// Built the same way as DESCRIPTION and kept for the connection lines that
						// follow rather than written now.
						if (id.compareTo("MESSAGE_ON_LOGON") == 0)
						{
							val = "";
							while (t.countTokens () > 0)
							{
								if (val.length () > 0)
									val = val + " " + t.nextToken ();
								else
									val = t.nextToken ();
							}
							messageOnLogon = val;
						}

						if (id.compareTo("TITLE") == 0)
						{
							val = "";
							while (t.countTokens () > 0)
							{
								if (val.length () > 0)
									val = val + " " + t.nextToken ();
								else
									val = t.nextToken ();
							}
						}

						if (id.compareTo("CONNECT") == 0)
						{
						}

						if (id.compareTo("RAW") == 0)
							config_.set(intBlock, "RECEIVE_RAW_DATA",t.nextToken());

						if (id.compareTo("ALLOW_FIELDS") == 0)
							config_.set("ALLOW_FIELDS",t.nextToken());

						if (id.compareTo("PERSISTED_ACK") == 0)
							config_.set(intBlock, "PERSISTED_ACK",t.nextToken());

						if (id.compareTo("VALIDATED_ACK") == 0)
							config_.set(intBlock, "VALIDATED_ACK",t.nextToken());

						if (id.compareTo("SENT_ACK") == 0)
							config_.set(intBlock, "SENT_ACK",t.nextToken());

						if (id.compareTo("ALLOW_EMPTY_VALUES") == 0)
							config_.set("ALLOW_EMPTY_VALUES",t.nextToken());

						//this is part of connection
						if (id.startsWith ("ID;"))
						{
							// Passes the whole raw line, not the tokenizer, because
							// readConnectionIDs splits it on semicolons itself.
							readConnectionIDs (s, validate_dates , adminString, reject_msgtypes, messageOnLogon, sendResendInfinity);
						}
					} //if tokens
					s = d.readLine ();
				} //while

				// Closing the DataInputStream also closes the FileInputStream underneath it.
				if (d != null)
				{
					try {
						d.close ();
					} catch (IOException ex) {ex.printStackTrace();
					}; //close
					d = null;
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace ();
			}
		}
		catch (FileNotFoundException f)
		{
			// A missing file only prints a message; the pruning below still runs on whatever
			// defaults were set above.
			System.out.println ("Cannot open parameter file "
			                    + oldConfigFile + ".");
		}

		//now deal with the dependant variable we have read in....
		String enc = (String)config_.getBlock(secBlock).get("encryption");

		// A security block with no lowercase "encryption" entry is treated as encryption "0",
		// which removes it.
		if (enc == null) {
			enc = "0";
		}

		// Removes both the MAIN entry pointing at the security block and the block itself, looked
		// up under the upper-cased name.
		if (enc.equals("0"))
		{
			config_.getBlock(mainBlock).remove(secBlock);
			config_.removeBlock(secBlock.toUpperCase());
		}

		//if there is only the name of the attribute, the hashtable size should be 1.
		if (config_.getBlock(sigBlock).size() < 2)
		{
			// Within this method the signature block gains an entry only from an SSL_ALGORITHM
			// line; without one it is dropped from MAIN and removed the same way as security.
			config_.getBlock(mainBlock).remove(sigBlock);
			config_.removeBlock(sigBlock.toUpperCase());
		}
	}

	/**
	 * Parses one connection line into a new block named after the firm, applies the carried-over
	 * settings, and links the block under MAIN's "connection" entry. Any exception is caught at
	 * the end and printed. In that case the remaining fields of that line are skipped, and the
	 * partly filled block is not added to MAIN.
	 */
	public void readConnectionIDs (String s,
	                               boolean validate_dates,
	                               String  adminString,
	                               String  reject_msgtypes[],
	                               String  messageOnLogon,
	                               String  sendResendInfinity)
	{
		try
		{
			String            con = "";
			StringTokenizer t = null;

			// count the number of tokens in the line.

			t = new StringTokenizer (s, ";");

			// StringTokenizer drops empty fields, so "a;;b" gives two tokens; a line needs exactly
			// eleven non-empty fields, all consumed below in order: ID, firm, local firm, user,
			// address, ports, description, contact, heartbeat, encryption and protocol.
			if (t.countTokens() == 11)
			{
				String      id = t.nextToken().trim();
				id = id.toUpperCase();

				// The first field, trimmed and upper-cased, must be exactly "ID"; otherwise the
				// line is silently ignored.
				if (id.compareTo("ID") == 0)
				{
					con = t.nextToken().trim();
					StringTokenizer t1;
					t1 = new StringTokenizer(con, ":");

					// "ABC:XYZ" clones CONNECTION into a block named ABC with REMOTE_FIRM_ID XYZ;
					// a field without exactly one colon is used as both the block name and the
					// remote firm ID.
					if (t1.countTokens() == 2)
					{
						String firmID = t1.nextToken().trim();
						String  alias = t1.nextToken().trim();
						config_.cloneBlock("CONNECTION", firmID);

						con = firmID;
						config_.set(con, "REMOTE_FIRM_ID", alias);
					}
					else
					{
						config_.cloneBlock("CONNECTION", con);

						config_.set(con, "REMOTE_FIRM_ID", con);
					}

					// One rejected type is stored as a plain string and several as a Vector, so
					// readers of REJECT_MSG_TYPES must handle both shapes.
					if ((reject_msgtypes != null) &&
					(reject_msgtypes.length > 0))
					{
						if (reject_msgtypes.length == 1)
						{
							config_.set(con, "REJECT_MSG_TYPES",
							            reject_msgtypes[0]);
						}
						else
						{
							Vector<String> v = new Vector<String>();

							for (int i=0;i<reject_msgtypes.length;i++)
							{
								v.addElement(reject_msgtypes[i]);
							}

							config_.set(con,"REJECT_MSG_TYPES",v);
						}
					}

					if (sendResendInfinity.equalsIgnoreCase("ON"))
						config_.set(con,"SEND_RESEND_INFINITY",sendResendInfinity);

					if (messageOnLogon != null)
						config_.set(con,"MESSAGE_ON_LOGON",messageOnLogon);

					// "LOCAL:ADMIN" splits into LOCAL_FIRM_ID and an admin string that replaces
					// the ADMIN_STRING value for this line only, since the parameter is a local
					// copy.
					String tmp = t.nextToken().trim();
					t1 = new StringTokenizer(tmp, ":");

					if (t1.countTokens() == 2)
					{
						config_.set(con,"LOCAL_FIRM_ID",
						            t1.nextToken().trim());

						adminString = t1.nextToken().trim();
					}
					else
					{
						config_.set(con,"LOCAL_FIRM_ID", tmp);
					}

					// A non-empty admin string is written as both the target and sender sub-ID.
					if ((adminString != null) &&
					(adminString.length() > 0))
					{
						config_.set(con,"LOGON_TARGET_SUB_ID",
						            adminString);
						config_.set(con,"LOGON_SENDER_SUB_ID",
						            adminString);
					}

					// "user+secret" sets USER and PASSWORD; any other count of plus-separated
					// parts, e.g. "a+b+c", stores the whole field as USER and no PASSWORD.
					String id_pw = t.nextToken().trim();
					String pw    = null;
					StringTokenizer id_pw_tok = new StringTokenizer(id_pw, "+");

					if (2 == id_pw_tok.countTokens())
					{
						config_.set(con,"USER", id_pw_tok.nextToken().trim());
						config_.set(con,"PASSWORD",id_pw_tok.nextToken().trim());
					}
					else
						config_.set(con,"USER", id_pw);

					config_.set(con,"NET_ADDRESS",t.nextToken().trim());

					// A local catch here keeps a malformed port field from aborting the line; an
					// all-blank field leaves no ":" tokens, so the nextToken call throws and
					// REMOTE_PORT stays unset.
					try
					{
						//should work even if only one port....
						tmp  = new String(t.nextToken().trim());
						t1 = new StringTokenizer(tmp, ":");

						// "9000:9001" sets REMOTE_PORT 9000 and LOCAL_PORT 9001; a single value
						// sets only the remote port.
						if (t1.countTokens() == 2)
						{
							config_.set(con,"REMOTE_PORT",
							            t1.nextToken().trim());
							config_.set(con,"LOCAL_PORT",
							            t1.nextToken().trim());
						}
						else
						{
							config_.set(con, "REMOTE_PORT",
							            t1.nextToken().trim());
						}
					}
					catch (Exception e55)
					{e55.printStackTrace();
					}

					config_.set(con, "DESCRIPTION",t.nextToken().trim());
					config_.set(con, "CONTACT",t.nextToken().trim());
					config_.set(con, "HEARTBEAT_INTERVAL",
					            t.nextToken().trim());

					// A non-blank value is written into the shared security block, not the
					// connection block, so the last connection line with an encryption value
					// decides it.
					String encryption = t.nextToken().trim();

					if (encryption.length() > 0)
					{
						config_.set("security", "ENCRYPTION",
						            encryption);
					}

					// "TYPE+VER+LOGON", "TYPE+VER" or a bare version, which defaults the type to
					// "FIX"; only the three-part form sets LOGON_USER_DEFINED.
					String protocol_ver = t.nextToken().trim();
					String s_ver="";
					String c_type="";
					int vers=0;
					StringTokenizer ttt = new StringTokenizer(protocol_ver,"+");

					if (ttt.countTokens() == 3)
					{
						c_type = ttt.nextToken().trim();
						s_ver = ttt.nextToken().trim();
						config_.set(con,"LOGON_USER_DEFINED",
						            ttt.nextToken().trim());
					}
					else if (ttt.countTokens() == 2)
					{
						c_type = ttt.nextToken().trim();
						s_ver = ttt.nextToken().trim();
					}
					else
					{
						s_ver = protocol_ver;
						c_type = "FIX";
					}

					// A four-character version with a leading 'R' drops it, e.g. "R420" gives 420;
					// any other four-character value that does not parse only prints a warning and
					// leaves vers at 0.
					if (s_ver.length() == 4)
					{
						if (s_ver.charAt(0) == 'R')
							vers = Integer.parseInt(s_ver.substring (1));
						else
						{
							try {
								vers = Integer.parseInt(s_ver);
							} catch (Exception e)
								{
									System.out.println("Warning: "+ s_ver +
									                   " is not a valid FIX version string");
								}
						}
					}
					else if (s_ver.length() > 4)
					{
						// Longer versions are a three-character number followed by a known suffix,
						// e.g. "420NQB" gives 420; an unknown suffix makes the whole string parse,
						// which throws for text and ends the line in the outer catch.
						if (s_ver.substring (3).equals ("NQB"))
						{
							vers = Integer.parseInt(s_ver.substring (0, 3));
						}
						else if (s_ver.substring (3).equals ("CICADA"))
						{
							vers = Integer.parseInt(s_ver.substring (0, 3));
						}
						else if (s_ver.substring (3).equals ("DTC"))
						{
							vers = Integer.parseInt(s_ver.substring (0, 3));
						}
						else if (s_ver.substring (3).equals ("REFCO"))
						{
							vers = Integer.parseInt(s_ver.substring (0, 3));
						}
						else
							vers = Integer.parseInt(s_ver);
					}
					else
					{
						// Versions shorter than four characters must be plain numbers, e.g. "42"
						// gives 42; text here also throws to the outer catch.
						vers = Integer.parseInt(s_ver);
					}

					if (s_ver.indexOf ("FIX") != -1)
						;
					else ;

					String conType = c_type;
					// vers is divided by ten with integer division: "420" gives "FIX_42", "42"
					// gives "FIX_4", and vers 0 leaves just the type.
					if (vers > 0)
					{
						int version = vers / 10;
						conType = conType + "_" + version;
					}
					// A version shorter than three characters has no suffix.
					if (s_ver.length() < 3)
						;
					else if (s_ver.substring (3).equals ("NQB"))
					{
						// The suffix is taken from the version string, so "420NQB" ends as
						// "FIX_42_NQB".
						conType = conType + "_NQB";
					}
					else if (s_ver.substring (3).equals ("CICADA"))
					{
						conType = conType + "_CICADA";
					}
					else if (s_ver.substring(3).equals("DTC"))
					{
						conType = conType + "_DTC";
					}
					else if (s_ver.substring(3).equals("REFCO"))
					{
						conType = conType + "_REFCO";
					}

					config_.set(con, "CONNECTION_TYPE", conType);

					// now we must set the connection into the configuration hashtable
					Hashtable mainBlock = config_.getBlock("MAIN");
					// The first connection is stored in MAIN as a single Hashtable; the second
					// converts the entry into a Vector holding both; each later one is appended to
					// that Vector.
					Object o = mainBlock.get("connection");
					if (o instanceof Vector)
					{
						((Vector<Hashtable>)o).addElement(config_.getBlock(con));
					}
					else if (o instanceof Hashtable)
					{
						Vector<Hashtable> v = new Vector<Hashtable>();
						v.addElement((Hashtable)o);
						v.addElement(config_.getBlock(con));
						mainBlock.put("connection",v);
					}
					else
					{
						mainBlock.put("connection",config_.getBlock(con));
					}
				} // this is if it starts as ID
			}
			else if (s.indexOf("ID") == 0)
				System.out.println( "Warning: Bad parameters read in for line #");
		} // try
		catch(Exception e)
		{e.printStackTrace();
		}
	}
}
