/*
 * Postfix percent operator that renders its first operand followed by a percent sign.
 */
package unnamed;

public final class PercentOperator extends Operator {
    @Override
    public final void appendTo(StringBuffer stringBuffer) {
        // Only the first operand is written, and no parentheses are added whatever its precedence.
        operands[0].appendTo(stringBuffer);
        stringBuffer.append("%");
    }

    @Override
    public final int getPrecedence() {
        return 5;
    }

    @Override
    public final String getSymbol() {
        return "%";
    }

    @Override
    public final Category getKind() {
        return Category.PERCENT;
    }
}
