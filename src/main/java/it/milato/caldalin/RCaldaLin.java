package it.milato.caldalin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Interface of the statistics service of the it.milato.caldalin package, bound by the
 * Application.
 */
public interface RCaldaLin extends IInterface {

	public static abstract class Stub extends Binder implements RCaldaLin {

		private static final String DESCRIPTOR = "it.milato.caldalin.RCaldaLin";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the service runs in this process, otherwise a proxy of the binder.
		 * Null for a null binder.
		 */
		public static RCaldaLin asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof RCaldaLin) {
				return (RCaldaLin) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements RCaldaLin {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}

}
