package app.ui;

/**
 * Position marker carried along by WordList copies; it holds no state.
 */
final class Cursor
{
}
