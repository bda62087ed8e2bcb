/*
 * Holds integer resource ids as public static final fields grouped in the nested Id class, so
 * callers refer to them as ResourceIds.Id.name. Most are set where they are declared and are
 * compile-time constants; three are blank finals assigned in a static initializer instead.
 */
package unnamed;

public final class ResourceIds {

    /**
     * Static nested class, so its fields are reached without any instance of the outer class.
     */
    public static final class Id {

        public static final int action0 = 2131296262;

        public static final int action_container = 2131296270;

        public static final int action_divider = 2131296272;

        public static final int action_image = 2131296273;

        public static final int action_text = 2131296290;

        public static final int actions = 2131296291;

        public static final int async = 2131296310;

        public static final int blocking = 2131296317;

        public static final int cancel_action = 2131296327;

        public static final int chronometer = 2131296332;

        public static final int end_padder = 2131296363;

        public static final int forever = 2131296375;

        public static final int ghost_view = 2131296376;

        public static final int icon = 2131296381;

        public static final int icon_group = 2131296382;

        public static final int info = 2131296386;

        public static final int italic = 2131296388;

        public static final int line1 = 2131296400;

        public static final int line3 = 2131296401;

        public static final int media_actions = 2131296406;

        public static final int normal = 2131296416;

        public static final int notification_background = 2131296417;

        public static final int notification_main_column = 2131296418;

        public static final int notification_main_column_container = 2131296419;

        public static final int parent_matrix = 2131296422;

        public static final int right_icon = 2131296430;

        public static final int right_side = 2131296431;

        public static final int save_image_matrix = 2131296439;

        /**
         * Blank final that the static block below assigns. Because it lacks an initializer here,
         * it is not a compile-time constant. It cannot be a switch case label, and other classes
         * read it when this class initializes rather than inlining it.
         */
        public static final int save_non_transition_alpha;

        public static final int save_scale_type = 2131296441;

        public static final int status_bar_latest_event_content = 2131296475;

        public static final int text = 2131296480;

        public static final int text2 = 2131296481;

        public static final int time = 2131296487;

        public static final int title = 2131296488;

        /**
         * Like save_non_transition_alpha, assigned only in the static block.
         */
        public static final int transition_current_scene;

        public static final int transition_layout_save;

        public static final int transition_position = 2131296497;

        public static final int transition_scene_layoutid_cache = 2131296498;

        public static final int transition_transform = 2131296499;

        static {
            // Java requires each blank final to be assigned exactly once by the end of static
            // initialization, so removing any of these three lines fails compilation.
            save_non_transition_alpha = 2131296440;
            transition_current_scene = 2131296495;
            transition_layout_save = 2131296496;
        }
    }
}
