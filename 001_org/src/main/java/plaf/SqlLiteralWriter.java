/*
 * Renders values as SQL literal text into the byte buffer inherited from SqlBuilder, in one of two
 * layouts chosen by style. With style 1, each value is preceded by "=", or " IS " for NULL, and
 * writeConjunction puts " AND " between terms to form a condition list. Other styles separate
 * values with commas. needsSeparator records that a value has already been written, and reset
 * clears it. Strings and raw text pass through TextCodec escaping, and binary and array values
 * become quoted hex.
 */
package plaf;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public final class SqlLiteralWriter extends SqlBuilder {

    /**
     * The keyword bytes come from the platform default charset.
     */
    private static byte[] trueBytes = "TRUE".getBytes();
    private static byte[] falseBytes = "FALSE".getBytes();
    private static byte[] nullBytes = "NULL".getBytes();
    private static byte[] andBytes = " AND ".getBytes();
    private static byte[] isBytes = " IS ".getBytes();

    private int style;
    private boolean needsSeparator;

    public final void setStyle(int style) {
    	this.style = style;
    }
    
    public final void writeLong(long p_value) {
        this.writeBytes(Long.toString(p_value));
    }

    @Override
    public final void begin() {
    }

    @Override
    public final void setColumn(int column) {
    }
    
    @Override
    protected final void writeConjunction() {
        // Only style 1 writes conjunctions. needsSeparator is set only by beginValue and
        // writeNull, so the first term gets no leading AND.
        if (style == 1) {
            if (needsSeparator) {
                write(andBytes);
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
        needsSeparator = false;
    }

    @Override
    public final void setTable(int table, int colmap) {
    }
    
    @Override
    public final void writeRowId(int rowid) {
        this.writeBytes(Integer.toString(rowid));
    }
    
    @Override
    protected final void writeTimestamp(Timestamp t) {
        write('\'');
        this.writeBytes(org.daldelin.oak.persist.Dates.format(t));
        write('\'');
    }

    @Override
    protected final void writeDouble(Double d) {
        this.writeBytes(org.daldelin.oak.persist.Numbers.format(d.doubleValue()));
    }

    @Override
    protected final void writeDate(Date d) {
        write('\'');
        this.writeBytes(d.toString());
        write('\'');
    }

    @Override
    protected final void writeArray(ArrayValue v) {
        // Hex doubles the byte count, so room for the digits plus two quotes is reserved before
        // writeHex fills the buffer at count. count is then advanced by hand, because the write
        // calls are bypassed. A 3-byte value reserves 8 positions and advances count by 6.
        ensureCapacity((v.size() << 1) + 2);
        write('\'');
        TextCodec.writeHex(getBuffer(), count, v.getBytes());
        count += v.size() << 1;
        write('\'');
    }
    
    @Override
    protected final void writeBinary(BinaryValue v) {
        ensureCapacity((v.size() << 1) + 2);
        write('\'');
        TextCodec.writeHex(getBuffer(), count, v.getBytes());
        count += v.size() << 1;
        write('\'');
    }

    @Override
    protected final void writeDecimal(BigDecimal d) {
        this.writeBytes(d.toString());
    }

    @Override
    protected final void writeNumber(Number n) {
        this.writeBytes(n.toString());
    }

    @Override
    protected final void writeTime(Time d) {
        write('\'');
        this.writeBytes(d.toString());
        write('\'');
    }

    @Override
    protected final void writeLargeNumber(Number n) {
        this.writeBytes(n.toString());
    }

    @Override
    protected final void writeSmallNumber(Number n) {
        this.writeBytes(n.toString());
    }

    @Override
    protected final void writeBoolean(Boolean b) {
        write(b.booleanValue() ? trueBytes : falseBytes);
    }

    @Override
    protected final void writeNull(int column) {
    	
    	if (style == 1) {
            // Under style 1, NULL is written as " IS NULL" rather than "=NULL". In comma style it
            // is separated like any other value.
            write(isBytes); 
    	} else {
    		if (needsSeparator) {
    			write(',');
    		}
    	}

        needsSeparator = true;
        write(nullBytes);
    }

    @Override
    protected final void beginValue(int column) {

    	if (style == 1) {
            write('=');
    	} else {
    		if (needsSeparator) {
    			write(',');
    		}
    	}

        needsSeparator = true;
    }

    @Override
    protected final void writeString(String v, int l) {
        write('\'');
        // writeRaw sends its text through the same escaping routine with false in place of true.
        TextCodec.escapeJava(this, v, true);
        write('\'');
    }

    @Override
    public final void writeRaw(String v) {

    	// NOTE: not written as a string
    	TextCodec.escapeJava(this, v, false);
    }

    public final int sizeOf(org.daldelin.oak.persist.Reference ref) {
    	return 0;
    }
}
