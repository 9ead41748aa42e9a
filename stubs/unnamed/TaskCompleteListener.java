// Plain stand-in for the Google Play services task listener (OnCompleteListener).
package unnamed;

public interface TaskCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
