/*
 * Registry of integer codes. Each instance, named or not, appends itself to the shared values
 * array when it is constructed, and fromCode scans that array to map an int back to its instance.
 * Class initialization fills the array in declaration order: 32750 and 32767 come first, then the
 * static block's codes.
 */
package unnamed;

public final class CodeEnum {
    /**
     * Must stay declared above nearMax and maxValue. Static initializers run in textual order and
     * the constructor reads values, so a later position would leave it null there.
     */
    public static CodeEnum[] values = new CodeEnum[0];
    public final static CodeEnum nearMax  = new CodeEnum(32750);
    public final static CodeEnum maxValue = new CodeEnum(32767);
    public final static CodeEnum zero;
    public final int code;
    public final static CodeEnum oneNinetyTwo;
    public final static CodeEnum eight;
    public final static CodeEnum twelve;
    public final static CodeEnum sixtyFour;
    public final static CodeEnum twentyTwo;

    // Every constructed code registers itself in values, so unnamed codes are created too.
    static {
        new CodeEnum(9);
        zero = new CodeEnum(0);
        oneNinetyTwo = new CodeEnum(192);
        eight = new CodeEnum(8);
        new CodeEnum(10);
        new CodeEnum(11);
        twelve = new CodeEnum(12);
        new CodeEnum(13);
        new CodeEnum(14);
        new CodeEnum(15);
        new CodeEnum(16);
        new CodeEnum(17);
        new CodeEnum(18);
        new CodeEnum(19);
        new CodeEnum(20);
        new CodeEnum(21);
        twentyTwo = new CodeEnum(22);
        new CodeEnum(23);
        new CodeEnum(24);
        new CodeEnum(25);
        new CodeEnum(26);
        new CodeEnum(27);
        new CodeEnum(28);
        new CodeEnum(29);
        new CodeEnum(30);
        new CodeEnum(31);
        new CodeEnum(32);
        new CodeEnum(33);
        new CodeEnum(34);
        new CodeEnum(35);
        new CodeEnum(36);
        new CodeEnum(37);
        new CodeEnum(38);
        new CodeEnum(39);
        new CodeEnum(40);
        new CodeEnum(41);
        new CodeEnum(42);
        new CodeEnum(43);
        new CodeEnum(44);
        new CodeEnum(45);
        new CodeEnum(46);
        new CodeEnum(47);
        new CodeEnum(48);
        new CodeEnum(49);
        new CodeEnum(50);
        new CodeEnum(51);
        new CodeEnum(52);
        new CodeEnum(53);
        new CodeEnum(54);
        new CodeEnum(55);
        new CodeEnum(56);
        new CodeEnum(57);
        new CodeEnum(58);
        new CodeEnum(59);
        new CodeEnum(60);
        new CodeEnum(61);
        new CodeEnum(62);
        new CodeEnum(63);
        sixtyFour = new CodeEnum(64);
    }

    public CodeEnum(int code) {
        this.code = code;
        // Grows the array by one on every construction and copies the old entries, so registration
        // order is kept. When two instances share a code, fromCode returns the earlier one.
        CodeEnum[] old = values;
        values = new CodeEnum[old.length + 1];
        System.arraycopy(old, 0, values, 0, old.length);
        values[old.length] = this;
    }

    public static CodeEnum fromCode(int code) {
        // Linear scan in registration order. fromCode(12) returns twelve, but an unregistered code
        // such as 100 yields nearMax (code 32750) rather than null.
        for (int i = 0; i < values.length; i++) {
            if (values[i].code == code) return values[i];
        }
        return nearMax;
    }
}
