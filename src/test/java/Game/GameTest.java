package Game;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Tests that start each case at the main menu through GameHarness and end the run after it. */
abstract class GameTest
{
	@TempDir
	Path dir;
	GameHarness g;

	@BeforeEach
	void mainMenu()
	{
		g = new GameHarness(dir);
	}

	@AfterEach
	void quit()
	{
		g.end();
	}
}
