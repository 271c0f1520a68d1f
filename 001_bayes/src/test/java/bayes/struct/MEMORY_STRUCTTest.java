/*
 * Checks that MEMORY_STRUCT.addResults numbers results from 1 and keeps at most
 * Env.max_recall_cell of them, dropping the oldest first.
 */
package bayes.struct;

import static org.junit.Assert.assertEquals;

import bayes.config.Env;

import java.util.Arrays;

import org.junit.Test;

public class MEMORY_STRUCTTest {

    @Test
    public void addResultsNumbersFromOneAndDropsTheOldestPastTheRecallLimit() {
        int limit = Env.max_recall_cell;
        // The static limit is set to 3 for this test and restored in finally, so other tests see
        // the old value.
        Env.max_recall_cell = 3;
        try {
            MEMORY_STRUCT memory = new MEMORY_STRUCT();
            for (int i = 1; i <= 5; i++) {
                RESULT_STRUCT result = new RESULT_STRUCT();
                memory.current_results = result;
                memory.addResults();
                assertEquals(Integer.valueOf(i), result.handle);
                assertEquals(result, memory.calc_results.get(i));
            }
            // After five additions only handles 3, 4 and 5 remain, in ascending key order.
            assertEquals(Arrays.asList(3, 4, 5), Arrays.asList(memory.calc_results.keySet().toArray()));
            assertEquals(Integer.valueOf(5), memory.last_handle);
        } finally {
            Env.max_recall_cell = limit;
        }
    }
}
