import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * One MIDlet runs per JVM, so the tests share it in this order; destroying it comes last.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartTest.class, MenuTest.class, AboutTest.class, MusicTest.class, NewGameTest.class, PlayTest.class,
		GoalTest.class, EndingTest.class, LevelSelectTest.class, ExitTest.class })
public class GameSuite
{
}
