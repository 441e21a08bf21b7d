// Stand-in for amazon.os.Build (the device's build information class, absent here): the platform version
// read from android.os.Build.
package amazon.os;

public final class Build {
    private Build() {
    }

    public static final class VERSION {
        private VERSION() {
        }

        public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
    }
}
