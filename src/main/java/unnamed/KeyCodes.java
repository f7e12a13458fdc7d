package unnamed;

/**
 * Таблица кодов клавиш.
 */
public interface KeyCodes {
    /**
     * The codes are kept in this order; any lookup by position depends on it.
     */
    int[] keyCodes = {4, 5, 8, 9};
}
