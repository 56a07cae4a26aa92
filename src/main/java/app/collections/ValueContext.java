/*
 * Accepts exactly one value per instance and forwards it to the InflectionCounter writer under
 * currentField, passing skipDefaults along. Both a and b set valueWritten before writing, so a
 * second call on the same instance throws m2.c_2. A boolean is written as the int 1 or 0.
 */
package app.collections;

public final class ValueContext implements m2.h_2 {
    public m2.d_2 currentField;
    public boolean valueWritten = false;
    public boolean skipDefaults = false;
    public final InflectionCounter writer;

    @Override // m2.h_2
    public final m2.h_2 a(java.lang.String str) throws java.io.IOException {
        if (this.valueWritten) {
            throw new m2.c_2("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueWritten = true;
        this.writer.writeValue(this.currentField, str, this.skipDefaults);
        return this;
    }

    @Override // m2.h_2
    public final m2.h_2 b(boolean z) throws java.io.IOException {
        if (this.valueWritten) {
            throw new m2.c_2("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueWritten = true;
        this.writer.writeInt(this.currentField, z ? 1 : 0, this.skipDefaults);
        return this;
    }

    public ValueContext(InflectionCounter inflectionCounter) {
        this.writer = inflectionCounter;
    }
}
