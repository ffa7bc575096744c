/**
 * A canvas that shows the game board and forwards its input to it.
 */
interface BoardView {
    void setBoard(GameBoard board);
}
