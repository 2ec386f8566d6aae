package models;

/**
 * A player of the current game. played marks that the bottle already chose this player in the
 * current round.
 */
public class Player {
    public String name;
    public boolean played;

    public Player(String name) {
        this.name = name;
    }

    /**
     * The preference key under which this player's score is stored.
     */
    public String getKey() {
        return "SCORE_" + name;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
