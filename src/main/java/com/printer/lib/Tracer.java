/*
 * Renders a byte range as a text hex dump with sixteen bytes per line. Each line can start with a
 * four-digit decimal line number and end with a printable-ASCII column. The one- and four-argument
 * dump overloads fill in defaults and forward to the seven-argument one. That method rebuilds each
 * line in two reused buffers and joins the lines with newlines.
 */
package com.printer.lib;

public class Tracer{
	public final static char[] hexDigit = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	public static char toHexChar(int in) {
		// Only the low four bits pick a digit, so any int maps into the table, including a
		// sign-extended byte: (byte)0xA5 >> 4 is -6, and -6 & 0xf is 10, giving 'A'.
		return hexDigit[in & 0xf];
	}

	static public String dump(byte[] data) {
		if (data == null) {
			return "";
		} else if (data.length == 0) {
			return "";
		} else {
			return dump(data, 0, data.length, true);
		}
	}

	static public String dump(byte[] data, int beginIndex, int endIndex,
			boolean spaceFlag) {
		return dump(data, beginIndex, endIndex, spaceFlag, true, true, 0);
	}

	static public String dump(byte[] data, int beginIndex, int endIndex,
			boolean spaceFlag, boolean asciiFlag,
			boolean lineNumberFlag, int linenumber) {

		String printString, outMsg = "";
		byte c;
		
		int totalLine = (endIndex - beginIndex) / 16;
		int offset = beginIndex;
		int capacity = 32;
		StringBuffer buffer;
		StringBuffer asciiBuffer;

		if (data == null) {
			return "";
		} else if (data.length == 0) {
			return "";
		}

		if (spaceFlag) {
			capacity += 16;
		}
		capacity += 6;//4 hex position ":" and " " 
		buffer = new StringBuffer(capacity);
		asciiBuffer = new StringBuffer();

		int lineNo,Q;
		if (linenumber < 0) {
			lineNo = 0;
		} else {
			// Negative numbers start at 0, and larger ones keep only their last four digits, so
			// the number fits the four-character prefix.
			lineNo = (linenumber % 10000);
		}
		for (int line = 0; line <= totalLine; line++) {
			if (offset >= endIndex) {
				break;
			}
			buffer.delete(0, buffer.length());
			asciiBuffer.delete(0, asciiBuffer.length());
			if (lineNumberFlag) {
				buffer.append("0000: ");//6 length

				int tmp = lineNo;
				for (byte i = 3; i >= 0; i--) {
					// Q = tmp / 10
					Q = (tmp * 0xCCCD) >>> 19;
					// Writes decimal digits right to left over the zeros of the prefix. For 27, Q
					// is 2 and 7 goes to index 3; then Q is 0, 2 goes to index 2, and the prefix
					// reads "0027: ".
					buffer.setCharAt(i, toHexChar(tmp - ((Q << 3) + (Q << 1))));
					tmp = Q;
					if (tmp == 0) {
						break;
					}
				}
			}

			for (int index = 0; index < 16; index++) {
				if (offset < endIndex) {
					c = data[offset];
					buffer.append(toHexChar(c >> 4));
					buffer.append(toHexChar(c));
					if (spaceFlag) {
						buffer.append(' ');
					}
						
					if (asciiFlag) {
						if ((c >= 0x20) && (c <= 0x7E)) {
							asciiBuffer.append((char)c);
						} else {
							asciiBuffer.append('.');
						}
					}
				} else {
					// Blank slots past endIndex keep the ASCII column aligned on a short last
					// line.
					buffer.append(' ');
					buffer.append(' ');
					if (spaceFlag) {
						buffer.append(' ');
					}
				}
				offset++;
			}
			
			if (asciiFlag) {
				printString = buffer.toString() + "; " +
						asciiBuffer.toString();
			} else {
				printString = buffer.toString();
			}
			outMsg += printString + "\n";
			lineNo++;
		}
		
		return outMsg;
	}
}
