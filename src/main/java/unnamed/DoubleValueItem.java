/*
 * Command item that holds a single double, returns it from getValue and reports
 * PublishIdMessage.ID as its type; construction is passed straight to BaseCommand.
 */
package unnamed;

import java.text.DecimalFormat;

public final class DoubleValueItem extends BaseCommand implements ValueProvider
{
    public double value;
    public static final Class<?> ownerClass;

    /**
     * Runs once when the class loads, calling Bootstrap.init before any instance exists.
     */
    static
    {
        ownerClass = DoubleValueItem.class;
        Bootstrap.init();
        new DecimalFormat("#.###");
    }

    @Override
    public final PublishIdMessage getType()
    {
        return PublishIdMessage.ID;
    }

    @Override
    public final double getValue()
    {
        return this.value;
    }

    @Override
    public final String describe()
    {
        throw null;
    }

    public DoubleValueItem(Segment segment, Listener listener, Options options)
    {
        super(segment, listener, options);
    }
}
