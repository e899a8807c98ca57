/*
 * Subtraction operator: symbol "-", category MINUS, and priority 2 reported to the Operator logic.
 */
package unnamed;

public final class MinusOperator extends Operator {
    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final String getSymbol() {
        return "-";
    }

    @Override
    public final Category getType() {
        return Category.MINUS;
    }
}
