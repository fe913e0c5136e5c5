/*
 * Starts the app: it builds the start and game screens, loads their static images, and wires
 * commands so the start screen's menu leads to help, about or a new game. Every command from every
 * screen comes back to commandAction, which picks the next screen by comparing the command object.
 * The game screen returns here through showStartScreen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet implements CommandListener {

    private Display display;

    private StartScreen startScreen;

    private GameScreen gameScreen;

    private Command exitCommand;

    private Command newGameCommand;

    private Command helpCommand;

    private Command aboutCommand;

    private Command backCommand;

    private Form helpForm;

    private Form aboutForm;


    public Game() throws IOException {

        display = Display.getDisplay(this);

        startScreen = new StartScreen();

        gameScreen = new GameScreen(this);

        // Either load can throw IOException, which the constructor passes on, so a missing image
        // fails construction.
        startScreen.loadImage();
        gameScreen.loadImages();

        newGameCommand = new Command("New Game", Command.ITEM, 1);

        helpCommand = new Command("Help", Command.HELP, 2);

        aboutCommand = new Command("About", Command.ITEM, 3);

        exitCommand = new Command("Exit", Command.EXIT, 4);

        // Both info forms share this command, and it only returns to the start screen.
        backCommand = new Command("Back", Command.EXIT, 0);

        startScreen.addCommand(newGameCommand);

        startScreen.addCommand(helpCommand);

        startScreen.addCommand(aboutCommand);

        startScreen.addCommand(exitCommand);

        startScreen.setCommandListener(this);

        gameScreen.setCommandListener(this);

        helpForm = new Form("Help");

        helpForm.append("NU, POGODI!\n");

        helpForm.append("Russian popular game.\n");

        helpForm.append("Commands:");

        helpForm.append("1 - LEFT-TOP");

        helpForm.append("3 - RIGHT-TOP");

        helpForm.append("4 - LEFT-BOTTOM");

        helpForm.append("6 - RIGHT-BOTTOM");

        helpForm.addCommand(backCommand);

        helpForm.setCommandListener(this);

        aboutForm = new Form("About");

        aboutForm.append("NU, POGODI!\n");

        aboutForm.append("by Sample Author\n");

        aboutForm.append("E-mail:\n");

        aboutForm.append("author@\n");

        aboutForm.append("mail.example\n");

        aboutForm.addCommand(backCommand);

        aboutForm.setCommandListener(this);

    }

    public void pauseApp() {
    }

    public void startApp() {

        display.setCurrent(startScreen);        

    }

    public void commandAction(Command command, Displayable screen) {

        if (command == exitCommand) {

            // Cancels the game's timer before notifying the platform, so ticks stop.
            gameScreen.releaseImages();

            destroyApp(false);
            notifyDestroyed();

        } else if (command == backCommand) {

            display.setCurrent(startScreen);

       } else if (command == helpCommand) {

            display.setCurrent(helpForm);

        } else if (command == aboutCommand) {

            display.setCurrent(aboutForm);

        } else if (command == newGameCommand) {

            // restart leaves the screen inactive with six eggs scheduled, and activate afterwards
            // lets ticks begin advancing game time.
            gameScreen.restart();

            display.setCurrent(gameScreen);

            gameScreen.activate();
            
        }

    }

    public void destroyApp(boolean uncond) {
    }


    /**
     * GameScreen calls this when key code -1 is pressed; the round is left inactive, and New Game
     * restarts it.
     */
    public void showStartScreen() {

        display.setCurrent(startScreen);
    }
}
