package emo.fc;

/** A writer state: FieldImporter declares and creates a field of this type (never read); nothing calls any member of it. */
public class WriterState {
}
