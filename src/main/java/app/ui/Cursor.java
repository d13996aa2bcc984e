package app.ui;

/**
 * Position marker carried along by Recipient copies; it holds no state.
 */
final class Cursor
{
}
