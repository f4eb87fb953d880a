/*
 * Checks that Notifier keeps only its four newest notices, oldest first. It reads the private
 * notices list through reflection and pulls each message out of the notice's toString text.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotifierTest {
    @Test
    void showKeepsTheNewestFourInOrder() throws Exception {
        Notifier notifier = new Notifier();
        // Six INFO notices, n0 to n5, push out n0 and n1.
        for (int i = 0; i < 6; i++) {
            notifier.show("n" + i, Notifier.NoticeLevel.INFO, false);
        }
        Field f = Notifier.class.getDeclaredField("notices");
        f.setAccessible(true);
        List<String> messages = ((List<?>) f.get(notifier)).stream()
                .map(n -> n.toString().replaceAll(".*message=(\\w+).*", "$1")).toList();
        assertEquals(List.of("n2", "n3", "n4", "n5"), messages);
    }
}
