// Stand-in for the Maps SDK's unchecked wrapper of a RemoteException from the map's delegate.
package com;

import android.os.RemoteException;

public class MapRuntimeException extends RuntimeException {
    public MapRuntimeException(RemoteException cause) {
        super(cause);
    }
}
