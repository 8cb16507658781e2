package lt.allerex.gmj.analysis;

import lt.allerex.gmj.ResultRepository;

/**
 * An analysis window: prepare shows it for the results of a run.
 */
public interface ResultAnalyzer {
	void prepare(ResultRepository repository);
}
