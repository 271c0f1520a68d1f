package bayes.struct;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Serializable store of RESULT_STRUCT entries keyed by Integer. The map is empty, not null, after
 * construction.
 */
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
	}
}
