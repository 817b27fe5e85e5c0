/*
 * Wraps one jssc serial port for text and raw byte exchange with a device. connect must run first,
 * because every read, write and purge uses the serialPort field that connect sets and disconnect
 * closes. Reads poll every 100 ms and restart their timeout whenever a chunk arrives, so a read
 * ends only once the line has been quiet for timeoutms. The text reads share readStringHelper and
 * then either cut at the first CRLF or split into CRLF-terminated lines. Port errors are logged
 * rather than thrown.
 */
package zenvefen.device;

import zenvefen.JLogger;

import java.nio.charset.Charset;
import java.util.ArrayList;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class JSerialPort {

	/**
	 * Null until connect runs; disconnect skips closing while it is still null.
	 */
	SerialPort serialPort = null;

	public JSerialPort()
	{
	}
	
	public String[] GetSerialPortList()
	{
		return SerialPortList.getPortNames();
	}
        
        /**
         * Discards received bytes that have not been read yet, so the next read sees only data
         * arriving after this call.
         */
        public void ClearInputbuffer()
        {
            try {
                this.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
            } catch (SerialPortException ex) {
				JLogger.log.error("% ClearInputBuffer " + ex);
            }        
        }
	
	/**
	 * Sets the line to 57600 baud, 8 data bits, 1 stop bit, no parity and no flow control. A
	 * SerialPortException is only logged, so the caller does not learn that opening failed.
	 */
	void connect(String portName) throws Exception {

		try {
			serialPort = new SerialPort(portName);
			JLogger.log.debug("% Port opened: " + serialPort.openPort());
			serialPort.setParams(SerialPort.BAUDRATE_57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, false, false);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

		} catch (SerialPortException ex) {
			JLogger.log.error("% Port " + ex);
		}
	}

	void disconnect() {
		try {
			if (serialPort != null) {
				serialPort.closePort();
				JLogger.log.debug("% Port closed.");
			}
		} catch (SerialPortException ex) {
			JLogger.log.error("% Port " + ex);
		}
	}

	public void write(String dataString) {
		try {
			// Bytes go out as UTF-8; the copy with CR and LF removed is used only to keep the log
			// entry on one line.
			serialPort.writeBytes(dataString.getBytes(Charset.forName("UTF-8")));
			dataString = dataString.replace("\n", "");
			dataString = dataString.replace("\r", "");
			JLogger.log.debug("% Port Send: " + dataString);
		} catch (SerialPortException ex) {
			JLogger.log.error("% Port " + ex);
		}
	}
	
	public void write(byte dataByte) {
		try {
			serialPort.writeByte(dataByte);
		} catch (SerialPortException ex) {
			JLogger.log.error("% Port " + ex);
		}
	}

	/** 
	 * Reads bytes until no new data has arrived for timeoutms
	 */
	public byte[] readBytes(int timeoutms) {		
		try {
			// The first chunk is read before any wait; a null chunk counts as nothing received and
			// is not appended.
			byte[] data = serialPort.readBytes();
			long start = System.currentTimeMillis();
			while(System.currentTimeMillis() - start < timeoutms) {
				try {
					Thread.sleep(100);
					byte[] data1;
					if((data1 = serialPort.readBytes()) != null) {
						// Resetting start makes timeoutms an idle gap rather than a total limit:
						// with 500 ms and chunks at 0, 300 and 700 ms, reading lasts until about
						// 1200 ms.
						start = System.currentTimeMillis();
						if(data != null) {
							// Joins the chunks by copying both arrays into a new array of their
							// combined length, keeping arrival order.
							byte[] newbuffer = new byte[data.length + data1.length];
							System.arraycopy(data, 0, newbuffer, 0, data.length);
							System.arraycopy(data1, 0, newbuffer, data.length, data1.length);
							data = newbuffer;
						}
						else data = data1;
					}
				} catch (InterruptedException ex) {
					JLogger.log.error("% Port " + ex);
				}
			}	
			// null reaches the caller only when nothing arrived at all; the buffer counts are
			// logged alongside.
			if (data == null) {
                JLogger.log.debug("% Port readBytes: null " + serialPort.getInputBufferBytesCount() + " " + serialPort.getOutputBufferBytesCount());			
			}
			return data;
		} catch (SerialPortException ex) {
			 JLogger.log.error("% Port " + ex);
			 JLogger.log.debug("% Port readBytes: null");
			 return null;
		}
	}

    /**
     * Returns the text before the first CRLF and drops the rest. If no CRLF arrived it returns all
     * received text, and "" when nothing came.
     */
    public String readString(int timeoutms) {
    	String data;
   		data = readStringHelper(timeoutms);
   		if (data.indexOf("\r\n") >= 0) {
			data = data.substring(0, data.indexOf("\r\n"));
   		}
   		return data;
    }

	/** 
	 * Returns the string if it starts with header
	 * Waits until timeoutms to receive the string
	 * Timeout is between receiving bytes
	 */
 	public String WaitForString(String header, int timeoutms) {		
		try {
			String data = serialPort.readString();	
			if (data == null) {
				data = "";
			}
   			// An empty header matches any text, so the method returns at once.
   			if (data.startsWith(header)) {
				return data;
			}
			long start = System.currentTimeMillis();
			while(System.currentTimeMillis() - start < timeoutms) {
				try {
					Thread.sleep(100);
					String data1;
					if((data1 = serialPort.readString()) != null) {
						start = System.currentTimeMillis();
						data = data + data1;
						if (data.startsWith(header)) {
							return data;
						}
					}
				} catch (InterruptedException ex) {
					JLogger.log.error("% Port " + ex);
				}
			}	
			// After the timeout the text is returned even if it lacks the header, so callers must
			// check the prefix themselves.
			return data;
		} catch (SerialPortException ex) {
			 JLogger.log.error("% Port " + ex);
			 return "";
		}
	}	

	/**
	 * Collects text until timeoutms passes with no new chunk. It never returns null: it gives ""
	 * when there is no data or the port fails.
	 */
	private String readStringHelper(int timeoutms) {
		try {
			String data = serialPort.readString();
			if (data == null) {
				data = "";
			}
			long start = System.currentTimeMillis();
			while(System.currentTimeMillis() - start < timeoutms) {
				try {
					Thread.sleep(100);
					String data1;
					if((data1 = serialPort.readString()) != null) {
						start = System.currentTimeMillis();
						data = data + data1;
					}
				} catch (InterruptedException ex) {
					JLogger.log.error("% Port " + ex);
				}
			}	
			if (data == null) {
				return "";
			}
			else {
				return data;
			}			
		}
		catch (SerialPortException ex) {
			 JLogger.log.error("% Port " + ex);
			 return "";
		}
	}	

    public ArrayList<String> readStringList(int timeoutms) {
    	ArrayList<String> stringlist = new ArrayList<String>();
    	String data;
   		data = readStringHelper(timeoutms);
   		// Each pass removes one CRLF-terminated line, and text after the last CRLF is dropped:
   		// "A\r\nB\r\nC" yields [A, B].
   		while (data.indexOf("\r\n") >= 0) {
   			stringlist.add(data.substring(0, data.indexOf("\r\n")));
			JLogger.log.debug("% Port readStringList:" + data.substring(0, data.indexOf("\r\n")));
			data = data.substring(data.indexOf("\r\n") + 2);
   		}
   		return stringlist;
    }

}
