package unnamed;

public class ClearablePool extends BasePool {
    public final ObjectList pending = new ObjectList();

    @Override
    public final void clearPool() {
        ObjectList list = this.pending;
        int count = list.size;
        Object[] items = list.items;

        // The pending list is cleared in place; only a negative size, which a sound list never
        // has, passes control to Errors.classCast.
        if (count >= 0) {
            for (int i = 0; i < count; i++) {
                items[i] = null;
            }
            list.size = 0;

            return;
        }

        Errors.classCast();
    }

}
