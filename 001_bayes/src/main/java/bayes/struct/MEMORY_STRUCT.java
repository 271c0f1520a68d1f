/*
 * Keeps a bounded, handle-keyed history of calculation results. addResults files current_results
 * under the next handle and removes the lowest handles once the count is over Env.max_recall_cell.
 */
package bayes.struct;

import bayes.config.Env;

import java.io.Serializable;
import java.util.TreeMap;

public class MEMORY_STRUCT implements Serializable {

	public TreeMap<Integer, RESULT_STRUCT> calc_results = null;
	public RESULT_STRUCT current_results = null;
	public Integer last_handle = null;
	
	//***************************************************************************************************
	public MEMORY_STRUCT() {
		calc_results = new TreeMap<Integer, RESULT_STRUCT>();
	}
	
	//***************************************************************************************************
	public void addResults() {
		// the next handle, from 1; past Env.max_recall_cell results the oldest drops out
		last_handle = (last_handle == null) ? 1 : last_handle + 1;
		// current_results must be set before the call. Handles only grow and are never reused.
		current_results.handle = last_handle;
		calc_results.put(last_handle, current_results);
		// TreeMap order makes firstKey the oldest entry. With a limit of 3, adding handle 4
		// removes handle 1.
		while (calc_results.size() > Env.max_recall_cell) {
			calc_results.remove(calc_results.firstKey());
		}
	}
}
