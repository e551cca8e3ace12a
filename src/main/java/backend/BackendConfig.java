package backend;

/** The upload backends' configuration; only passed along. */
public interface BackendConfig {
}
