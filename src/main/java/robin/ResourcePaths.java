/*
 * Constants shared by implementing classes: image resource paths and a few numeric settings.
 */
package robin;

interface ResourcePaths {
    int TYPE_COUNT = 3;

    int DEFAULT_DELAY = 17;

    /**
     * Each image path spells out the BASE_PATH text in full instead of building on the constant.
     * Changing BASE_PATH alone therefore moves none of these resources, and a new image must
     * repeat the same prefix.
     */
    String BACK_IMAGE = "/176208/simp/back.png";
    String BALL_IMAGE = "/176208/simp/ball.png";
    String EXPLOSION_IMAGE = "/176208/simp/baozha.png";

    String COVER_IMAGE = "/176208/simp/cover.png";
    String COVER1_IMAGE = "/176208/simp/cover1.png";
    String COVER2_IMAGE = "/176208/simp/cover2.png";
    String DOWN_IMAGE = "/176208/simp/down.png";
    String ITEM_IMAGE = "/176208/simp/wupin.png";
    String YUNHUA_IMAGE = "/176208/simp/yunhua.png";
    String LEFT_MENU_IMAGE = "/176208/simp/lmenu.png";
    String FIRST_IMAGE = "/176208/simp/1.png";
    String MONSTER1_IMAGE = "/176208/simp/guaiwu1.png";
    String MONSTER2_IMAGE = "/176208/simp/guaiwu2.png";
    String MONSTER3_IMAGE = "/176208/simp/guaiwu3.png";
    String ICON_J7_IMAGE = "/176208/simp/j7.png";
    String JIANZHA_IMAGE = "/176208/simp/jianzha.png";
    String JIANZHUAN_IMAGE = "/176208/simp/jianzhuan.png";
    String TOP_BACK_IMAGE = "/176208/simp/topback.png";
    String UP_IMAGE = "/176208/simp/up1.png";

    String ROOT_PATH = "/";
    String BASE_PATH = "/176208/simp/";

    int FRAME_LIMIT = 6;
    int FRAME_WIDTH = 20;

    int LIST_SIZE = 10;
    int ICON_SIZE = 24;
}
