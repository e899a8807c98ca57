package unnamed;

import android.os.Binder;

/** The service's binder; the app binds nothing through it. */
public class ServiceBinder extends Binder {
}
