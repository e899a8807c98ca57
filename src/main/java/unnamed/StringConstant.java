/*
 * String literal constant that can serialize itself to bytes or append a quoted form to a buffer.
 */
package unnamed;

public final class StringConstant extends ConstantBase {
    public static final Class TYPE;
    public String text;

    static {
        TYPE = StringConstant.class;
        Bootstrap.init();
    }

    public StringConstant(String text) {
        this.text = text;
    }

    @Override
    public final byte[] encode() {
        // Layout is a category byte, a length byte, a byte of 1, then two bytes per char from
        // offset 3. "ab" gives 7 bytes. The length byte keeps only the low 8 bits, so 300 chars
        // record 44.
        byte[] buf = new byte[3 + this.text.length() * 2];
        buf[0] = Category.STRING.getCode();
        buf[1] = (byte)this.text.length();
        buf[2] = 1;
        StringEncoder.writeChars(this.text, buf, 3);
        return buf;
    }

    @Override
    public final void appendTo(StringBuffer sb) {
        sb.append("\"").append(this.text).append("\"");
    }

    public StringConstant() {}
}
