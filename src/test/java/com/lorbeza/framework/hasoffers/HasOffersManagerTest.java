/*
 * Tests HasOffersManager by reading what it logs under the "MobileAppTracker" tag, with init lines
 * left out, instead of checking callbacks. The test sets profile values, tracks a session and
 * several actions, and queues event items. It then checks that exactly three measurements were
 * logged and what each one contains.
 */
package com.lorbeza.framework.hasoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorbeza.engine.application.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(HttpClientTestRunner.class)
public class HasOffersManagerTest
{
    /**
     * Keeps, in logged order, every message under the tag that does not start with "init".
     */
    private static List<String> measured()
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAppTracker")) {
            if (!item.msg.startsWith("init")) messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void tracksSessionsActionsAndQueuedItemsOnce()
    {
        HasOffersManager manager = new HasOffersManager(Robolectric.buildActivity(GameActivity.class).setup().get());
        manager.init("adv-1", "key-1", true);
        manager.setInt(HasOffersManager.HasOffers_Setter.HasOffers_Setter_Age_Int.value(), 30);
        manager.setBool(HasOffersManager.HasOffers_Setter.HasOffers_Setter_Debug_Mode_Bool.value(), true);
        manager.setString(HasOffersManager.HasOffers_Setter.HasOffers_Setter_User_Id_String.value(), "player-9");
        // Setters of another type are not handled by the int, bool and string forms.
        manager.setInt(HasOffersManager.HasOffers_Setter.HasOffers_Setter_User_Id_String.value(), 5);
        // The session measurement carries the values set above; the mistyped setInt leaves the
        // user id as player-9.
        manager.trackSession();
        manager.trackAction("level", "ref-1", 0.5, "EUR");
        // No items are queued yet, so this call logs nothing, which is why only three measurements
        // are expected.
        manager.trackActionWithItems("buy", "ref-2", 3.0, "EUR", "{}", "sig");
        manager.addMATEventItem("sword", 2, 1.5, 3.0, "", "", "", "", "");
        manager.addMATEventItem("shield", -1, 4.0, 4.0, "blue", "", "", "", "");
        // The queued items go out with this action and are then dropped, so the identical ref-4
        // call logs nothing.
        manager.trackActionWithItems("buy", "ref-3", 7.0, "EUR", "{}", "sig");
        manager.trackActionWithItems("buy", "ref-4", 7.0, "EUR", "{}", "sig");

        List<String> measured = measured();
        assertEquals(3, measured.size());
        assertTrue(measured.get(0), measured.get(0).startsWith("session {advertiserId=adv-1, age=30, conversionKey=key-1, debugMode=true, existingUser=true,"));
        assertTrue(measured.get(0), measured.get(0).endsWith(" userId=player-9}"));
        assertTrue(measured.get(1), measured.get(1).startsWith("action level revenue=0.5 EUR refId=ref-1 "));
        // The sword, with quantity 2, prints its quantity, unit price and revenue; the shield,
        // with quantity -1, prints only its five attribute strings.
        assertTrue(measured.get(2), measured.get(2).startsWith("action buy items=[sword x2 at 1.5 = 3.0, shield[blue, , , , ]] revenue=7.0 EUR refId=ref-3 "));
    }
}
