package host;

public interface LifecycleOwner
{
}
