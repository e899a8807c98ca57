/*
 * Wraps ObjectPool, built with 16, so that acquire and release each hold a private lock while
 * delegating. This lets several threads share one pool.
 */
package unnamed;

public final class SynchronizedPool extends ObjectPool {
	public final Object lock;

	public SynchronizedPool() {
		super(16);
		this.lock = new Object();
	}

	@Override
	public final Object acquire() {
		synchronized (this.lock) {
			return super.acquire();
		}
	}

	@Override
	public final boolean release(Object instance) {
		synchronized (this.lock) {
			return super.release(instance);
		}
	}
}
