package lt.allerex.gmj;

/**
 * A task that brings analysis windows of its own (classes implementing ResultAnalyzer).
 */
public interface TaskWithAnalyzers extends Task {
	Class<?>[] analyzers() throws ClassNotFoundException;
}
