// Stand-in for libvlc's org.videolan.libvlc.LibVLC (the served libvlc needs native libraries that
// cannot load on the JVM and then calls System.exit; not the real library): holds nothing, the
// options are taken and ignored.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
