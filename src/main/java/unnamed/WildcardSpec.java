/*
 * A wildcard pattern for "*", with priority 3 and category STAR.
 */
package unnamed;

public final class WildcardSpec extends WildcardPattern {
    @Override
    public final int getPriority(){
        return 3;
    }

    @Override
    public final String getSymbol(){
        return "*";
    }

    @Override
    public final Category getMode(){
        return Category.STAR;
    }
}
