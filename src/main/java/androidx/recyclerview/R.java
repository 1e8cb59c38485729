package androidx.recyclerview;

/**
 * Convenience class that holds all IDs generated in the public-facing
 * R file in the androidx.recyclerview library.
 */
public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int fastScrollEnabled = 2130969085;
        public static int fastScrollHorizontalThumbDrawable = 2130969086;
        public static int fastScrollHorizontalTrackDrawable = 2130969087;
        public static int fastScrollVerticalThumbDrawable = 2130969088;
        public static int fastScrollVerticalTrackDrawable = 2130969089;
        public static int layoutManager = 2130969301;
        public static int recyclerViewStyle = 2130969622;
        public static int reverseLayout = 2130969628;
        public static int spanCount = 2130969705;
        public static int stackFromEnd = 2130969726;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int fastscroll_default_thickness = 2131165340;
        public static int fastscroll_margin = 2131165341;
        public static int fastscroll_minimum_range = 2131165342;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165351;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165352;
        public static int item_touch_helper_swipe_escape_velocity = 2131165353;
    }

    public static final class id {
        private id() {
        }

        public static int item_touch_helper_previous_elevation = 2131296810;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] RecyclerView = {
                16842948, 16842987, 16842993, 2130969085,
                2130969086, 2130969087, 2130969088, 2130969089,
                2130969301, 2130969628, 2130969705, 2130969726
        };
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
    }
}
