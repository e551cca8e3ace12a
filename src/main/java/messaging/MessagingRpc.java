package messaging;

/** The messaging RPC whose replies CallbackDispatcher reads. */
public interface MessagingRpc {
}
