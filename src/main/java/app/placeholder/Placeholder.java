package app.placeholder;

/**
 * 占位符
 */
public class Placeholder {
}
