// Stand-in for the multi-kind Function1 lambda; hands on to app.sequences.SettingsMapper (same kinds).
package D3;

import app.sequences.SettingsMapper;
import kotlin.jvm.functions.Function1;

public final class m_2 implements Function1 {
    private final SettingsMapper mapper;

    public m_2(int kind) {
        this.mapper = new SettingsMapper(kind);
    }

    @Override
    public Object invoke(Object p1) {
        return this.mapper.invoke(p1);
    }
}
