// Stand-in for the Taobao SDK's MemoryManager: reports the VM's heap limit.
package android.taobao.util;

public class MemoryManager {

	private static final MemoryManager INSTANCE = new MemoryManager();

	public static MemoryManager getInstance() {
		return INSTANCE;
	}

	public MemoryInfo getMemoryInfo() {
		return new MemoryInfo(Runtime.getRuntime().maxMemory());
	}

	public static class MemoryInfo {
		private final long limit;

		MemoryInfo(long limit) {
			this.limit = limit;
		}

		/** The heap limit in bytes, capped to the int range. */
		public int getLimitSize() {
			return (int) Math.min(limit, Integer.MAX_VALUE);
		}
	}
}
