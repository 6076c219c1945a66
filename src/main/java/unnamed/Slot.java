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
     * 等级
     */
    public int level;

    /**
     * The host argument is ignored, so every field starts at its default value.
     */
    public Slot(MessageBox host) {
    }
}
