/*
 * Wraps one SQLite database with two tables, questions and players, behind static methods that
 * each take a Context. Every call goes through database(), which keeps a single helper per
 * application context and returns its writable database, creating the tables on first open.
 * Questions are written and matched on text, enum name of type, deck id and enum name of mode.
 * Players are matched by name alone, and savePlayers changes only their played flag.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import constants.GameMode;
import constants.QuestionType;
import models.Player;
import models.Question;

/**
 * SQLite store of the cards (seeded tiers, bought packs and custom truths and dares) and of the
 * players.
 */
public class DeckRepository extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "truthordare.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by all static calls; database() replaces it when a different application context
     * object arrives.
     */
    private static DeckRepository instance;
    private final Context appContext;

    private DeckRepository(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * synchronized so concurrent first calls cannot build two helpers. The application context
     * keeps the helper from holding an activity, and the reference comparison rebuilds the helper
     * only when that object changes.
     */
    private static synchronized SQLiteDatabase database(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DeckRepository(appContext);
        }
        // Opens the database file on first use, running onCreate if it does not exist yet.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type and mode hold the enums' name() strings, which queryQuestions turns back into
        // constants with valueOf.
        db.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL,"
                + " type TEXT NOT NULL, deck_id INTEGER NOT NULL, mode TEXT NOT NULL)");
        db.execSQL("CREATE TABLE players (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " played INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * Empty: raising DATABASE_VERSION would call this without touching the existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens, and if needed creates, the database ahead of time so later calls find it ready.
     */
    public static void prepare(Context context) {
        database(context);
    }

    /**
     * Runs the given VALUES tuples (text, type, deck, mode) in one INSERT.
     */
    public static void insertDecks(Context context, String values) {
        // values is appended to the SQL unchanged, so the caller must pass complete quoted tuples,
        // e.g. ('text','TRUTH',1,'KIDS'),('text2','DARE',1,'KIDS').
        database(context).execSQL("INSERT INTO questions (text, type, deck_id, mode) VALUES " + values);
    }

    public static void addQuestion(Context context, Question question) {
        ContentValues values = new ContentValues();
        values.put("text", question.text);
        // name() rather than toString(), because toString returns the display label, which valueOf
        // would reject when reading back.
        values.put("type", question.type.name());
        values.put("deck_id", question.deckId);
        values.put("mode", question.gameMode.name());
        database(context).insert("questions", null, values);
    }

    public static void deleteQuestion(Context context, Question question) {
        // Removes every row equal in all four columns, so duplicate copies of a card go together.
        database(context).delete("questions", "text = ? AND type = ? AND deck_id = ? AND mode = ?",
                new String[]{question.text, question.type.name(), String.valueOf(question.deckId), question.gameMode.name()});
    }

    public static void deleteDeck(Context context, int deckId) {
        // Drops a whole deck; e.g. deleteDeck(ctx, 3) removes every card with deck_id 3, whatever
        // its type or mode.
        database(context).delete("questions", "deck_id = ?", new String[]{String.valueOf(deckId)});
    }

    public static ArrayList<Question> getAllQuestions(Context context) {
        return queryQuestions(context, null, null);
    }

    /**
     * The cards of one type and mode in one deck, or in every deck of that mode when deckId is
     * null.
     */
    public static ArrayList<Question> loadQuestionsByGroup(Context context, QuestionType type, Integer deckId, GameMode mode) {
        // A null deckId drops the deck filter and returns that type and mode across every deck.
        if (deckId == null) {
            return queryQuestions(context, "type = ? AND mode = ?", new String[]{type.name(), mode.name()});
        }
        return queryQuestions(context, "type = ? AND deck_id = ? AND mode = ?",
                new String[]{type.name(), String.valueOf(deckId), mode.name()});
    }

    /**
     * The cards of one type in one deck, whatever their mode.
     */
    public static ArrayList<Question> loadQuestionsById(Context context, QuestionType type, int deckId) {
        return queryQuestions(context, "type = ? AND deck_id = ?", new String[]{type.name(), String.valueOf(deckId)});
    }

    private static ArrayList<Question> queryQuestions(Context context, String selection, String[] args) {
        ArrayList<Question> questions = new ArrayList<>();
        // Ordered by id, so cards return in insertion order. try-with-resources closes the cursor
        // even when valueOf throws on an unknown type or mode string.
        try (Cursor cursor = database(context).query("questions", new String[]{"text", "type", "deck_id", "mode"},
                selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: text, type, deck_id, mode.
                questions.add(new Question(cursor.getString(0), QuestionType.valueOf(cursor.getString(1)),
                        cursor.getInt(2), GameMode.valueOf(cursor.getString(3))));
            }
        }
        return questions;
    }

    public static ArrayList<Player> getPlayers(Context context) {
        ArrayList<Player> players = new ArrayList<>();
        try (Cursor cursor = database(context).query("players", new String[]{"name", "played"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                Player player = new Player(cursor.getString(0));
                // played is stored as 0 or 1; any non-zero value reads back as true.
                player.setPlayed(cursor.getInt(1) != 0);
                players.add(player);
            }
        }
        return players;
    }

    public static void addPlayer(Context context, Player player) {
        ContentValues values = new ContentValues();
        values.put("name", player.name);
        values.put("played", player.played ? 1 : 0);
        database(context).insert("players", null, values);
    }

    public static void deletePlayer(Context context, Player player) {
        // Matching by name removes every stored player with that name.
        database(context).delete("players", "name = ?", new String[]{player.name});
    }

    /**
     * Stores each player's played flag.
     */
    public static void savePlayers(Context context, List<Player> players) {
        SQLiteDatabase db = database(context);
        // Each update matches by name, so a player with no row changes nothing, and same-named
        // rows all take the same flag.
        for (Player player : players) {
            ContentValues values = new ContentValues();
            values.put("played", player.played ? 1 : 0);
            db.update("players", values, "name = ?", new String[]{player.name});
        }
    }
}
