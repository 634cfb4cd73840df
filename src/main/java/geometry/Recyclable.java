package geometry;

/** An object that goes back to its pool once its user is done with it (see {@link RecyclerPool}). */
public interface Recyclable {
  void recycle();
}
