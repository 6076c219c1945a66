package unnamed;

/**
 * 槽位信息
 */
public final class Slot {

    /**
     * 目标对象
     */
    public SoftKeyListener target;

    /**
     * 菜单标签
     */
    public String label;

    /**
     * 类型：0 普通，1 是/否，2 无按键
     */
    public int type;

    /**
     * The host argument is ignored, so every field starts at its default value.
     */
    public Slot(MessageBox host) {
    }
}
