package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.minecraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The account picker inflates the project's layouts and reports the row or footer that is tapped. */
@RunWith(RobolectricTestRunner.class)
public class AccountPickerDialogTest {
    @Test
    public void listsAccountsAndReportsTheChoice() {
        AccountPickerDialog dialog = new AccountPickerDialog(RuntimeEnvironment.getApplication(),
                Arrays.asList("one@example.com", "two@example.com"));
        // chosen[0] records the footer tap and chosen[1] the chosen account.
        final String[] chosen = new String[2];
        dialog.setListener(new AccountPickerDialog.AccountPickerListener() {
            public void onAddAccount() {
                chosen[0] = "add";
            }

            public void onAccountSelected(String account) {
                chosen[1] = account;
            }
        });
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.d1);
        // The list is laid out at a fixed size so its rows exist before the looper idles.
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        // Two accounts plus the add-account footer make three adapter items.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("two@example.com", ((TextView) row.findViewById(R.id.d0)).getText().toString());

        // A row click must report that row's account and dismiss the dialog.
        list.performItemClick(row, 1, 1);
        assertEquals("two@example.com", chosen[1]);
        assertTrue(!dialog.isShowing());

        dialog.show();
        // Position 2, after the two accounts, is the footer; its own click listener reports
        // onAddAccount.
        View footer = list.getAdapter().getView(2, null, list);
        footer.performClick();
        assertEquals("add", chosen[0]);
    }
}
