package unnamed;

/**
 * Lightweight event listener interface.
 */
public interface EventListener {
    /**
     * Per-frame update and key callbacks shared by screens and their handlers.
     */
    void onUpdate();

    void onKey(int key);
}
