package com.telbelor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameEventsTest extends GameTestBase {
    @Before
    public void start() {
        // These are set before startApp, so every event logged afterwards carries them in its
        // common parameters.
        Callback.userId = "player-7";
        Callback.countSession = 4;
        Callback.currentProfile = "Bo";
        startApp();
    }

    @Test
    public void eventReachesTheBackendWithTheCommonFieldsAndLeavesTheStore() throws Exception {
        tools.logEventsWithOneParam(13, "harbour");
        await(() -> received("UnlockLocation").size() == 1);
        JSONObject parameters = received("UnlockLocation").get(0).getJSONObject("parameters");
        assertEquals("harbour", parameters.getString("loc_name"));
        assertEquals("player-7", parameters.getString("user_id"));
        // The session count arrives as a string, like the other common parameters checked here.
        assertEquals("4", parameters.getString("session"));
        assertEquals("Bo", parameters.getString("profile_name"));
        assertEquals(activity.getUDID(), parameters.getString("UUID"));
        // Once an event is sent, it is removed from the local store.
        await(() -> count("SELECT COUNT(*) FROM events") == 0);
    }

    @Test
    public void firstOpenGoesOutOnce() throws Exception {
        tools.logEvents(0);
        tools.logEvents(0);
        tools.logEvents(2);
        // Waiting for the later StartIntro event gives the two earlier calls time to go out, so a
        // second FirstOpen would already be counted.
        await(() -> received("StartIntro").size() == 1);
        assertEquals(1, received("FirstOpen").size());
    }

    @Test
    public void tutorialStepsAddTheirMarkBeforeTheStep() throws Exception {
        tools.logEventsWithTwoParam(33, "a", "15");
        tools.logEventsWithTwoParam(33, "b", "17");
        tools.logEventsWithTwoParam(33, "c", "46");
        tools.logEventsWithTwoParam(33, "d", "5");
        await(() -> received("Tutorial").size() == 4);
        List<Integer> steps;
        synchronized (backend.events) {
            steps = backend.events.stream().filter(e -> e.optString("code").equals("tr"))
                    .map(e -> e.optInt("step")).collect(Collectors.toList());
        }
        // Four steps give seven tr events: 15, 17 and 46 each follow their own mark of -1, 0 and
        // -2, while 5 has no mark.
        assertEquals(List.of(-1, 15, 0, 17, -2, 46, 5), steps);
    }

    @Test
    public void progressionFinishesOnlyForMgWithTheRoundedDuration() throws Exception {
        Callback.costSkip = 9;
        tools.logEventsWithOneParam(37, "cave");
        // "12.5" rounds up to 13, "TRUE" counts as success whatever its case, and the spent energy
        // is the costSkip of 9.
        tools.logEventsWithFiveParam(38, "cave", "12.5", "mg", "TRUE", "");
        tools.logEventsWithFiveParam(38, "cave", "12.4", "mg", "yes", "");
        // "yes" counts as no success and an unparseable duration becomes 0. A hog subgame still
        // sends Exit_subgame but no progression, so cave holds the start and three finishes.
        tools.logEventsWithFiveParam(38, "cave", "soon", "mg", "true", "");
        tools.logEventsWithFiveParam(38, "cave", "3", "hog", "true", "");
        await(() -> received("Exit_subgame").size() == 4);
        List<JSONObject> progression = received("cave");
        assertEquals("ps", progression.get(0).getString("code"));
        assertEquals(4, progression.size());
        assertEquals(13, progression.get(1).getInt("duration"));
        assertTrue(progression.get(1).getBoolean("success"));
        assertEquals(9, progression.get(1).getJSONObject("spent").getInt("Energy"));
        assertEquals(12, progression.get(2).getInt("duration"));
        assertEquals(false, progression.get(2).getBoolean("success"));
        assertEquals(0, progression.get(3).getInt("duration"));
    }

    @Test
    public void jsonEventsMergeTheirKeysAndBadJsonSendsNothing() throws Exception {
        // Keys from a JSON object join the parameters as strings and replace common fields of the
        // same name, as session 99 shows. Text that isn't a JSON object, including an array, sends
        // nothing.
        tools.logEventsWithOneParam(34, "{\"energy\": 0, \"session\": 99}");
        tools.logEventsWithOneParam(34, "not json");
        tools.logEventsWithOneParam(35, "[1]");
        tools.logEventsWithOneParam(35, "{\"energy\": 40}");
        // Waiting for the last event, Energy, gives the earlier ones time to arrive before
        // Lack_of_energy is counted.
        await(() -> received("Energy").size() == 1);
        assertEquals(1, received("Lack_of_energy").size());
        JSONObject lack = received("Lack_of_energy").get(0).getJSONObject("parameters");
        assertEquals("0", lack.getString("energy"));
        assertEquals("99", lack.getString("session"));
    }

    @Test
    public void gameTimeKeepsOnlyThePartWithinTheDay() throws Exception {
        java.lang.reflect.Field start = NeActivity.class.getDeclaredField("mStartTime");
        start.setAccessible(true);
        // 93,784,000 ms is 1 day, 2 h, 3 min and 4 s, and game_time drops the whole day.
        start.set(activity, new Date(System.currentTimeMillis() - 93_784_000L));
        assertEquals("2h:3m:4s", tools.getEventParam().get("game_time"));
    }
}
