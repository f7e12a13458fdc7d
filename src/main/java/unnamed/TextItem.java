package unnamed;

/**
 * Структура элемента текстового массива.
 */
public final class TextItem {

    // Тип элемента:
    public byte kind;
    // Текстовая поясняющая строка:
    public String label;
}
