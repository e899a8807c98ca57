package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class SerializableList extends ItemSource implements Serializable {
    public final ArrayList elements;

    public SerializableList(final SourceOwner owner, final ArrayList elements) {
        super(owner);
        this.elements = elements;
    }

    /**
     * The count is the size of the list passed in, which is stored, not copied.
     */
    @Override
    public final int getCount() {
        return this.elements.size();
    }
}
