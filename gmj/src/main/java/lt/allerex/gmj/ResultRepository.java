package lt.allerex.gmj;

/**
 * The results of one run: every result, the progress results (each lower than the ones before),
 * and the observers told of new ones.
 */
public interface ResultRepository {
	int resultCount();

	Result resultAt(int i);

	int progressResultCount();

	Result progressResultAt(int i);

	Result lastResult();

	Task task();

	Method method();

	double minValue();

	double maxValue();

	void addObserver(ResultObserver observer);

	void removeObserver(ResultObserver observer);
}
