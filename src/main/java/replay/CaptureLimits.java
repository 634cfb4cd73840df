package replay;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CaptureLimits extends GeneratedMessageLite<CaptureLimits, CaptureLimits.Builder> implements MessageLiteOrBuilder {
    private CaptureLimits() {
    }

    private int captureLimitType_;

    public static final int CAPTURELIMITTYPE_FIELD_NUMBER = 1;

    public static final int SKIPPEDCAPTURES_FIELD_NUMBER = 2;

    private static final CaptureLimits DEFAULT_INSTANCE;
    private Internal.ProtobufList<CapturedBitmap> skippedCaptures_ = GeneratedMessageLite.emptyProtobufList();


    public static final class Builder extends GeneratedMessageLite.Builder<CaptureLimits, CaptureLimits.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public CaptureLimits.Builder setCaptureLimitType(CaptureLimitType value) {
            copyOnWrite();
            ((CaptureLimits) this.instance).setCaptureLimitType(value);
            return this;
        }

        public CaptureLimits.Builder addAllSkippedCaptures(Iterable<? extends CapturedBitmap> values) {
            copyOnWrite();
            ((CaptureLimits) this.instance).addAllSkippedCaptures(values);
            return this;
        }

        public CaptureLimits.Builder addSkippedCaptures(CapturedBitmap.Builder value) {
            copyOnWrite();
            ((CaptureLimits) this.instance).addSkippedCaptures(value.build());
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new CaptureLimits();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "captureLimitType_",
                        "skippedCaptures_",
                        CapturedBitmap.class,};
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\f\u0002\u001b";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<CaptureLimits> parser = PARSER;
                if (parser == null) {
                    synchronized (CaptureLimits.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static volatile Parser<CaptureLimits> PARSER;

    private void setCaptureLimitType(CaptureLimitType value) {
        this.captureLimitType_ = value.getNumber();
    }

    private void ensureSkippedCapturesIsMutable() {
        Internal.ProtobufList<CapturedBitmap> tmp = skippedCaptures_;
        if (!tmp.isModifiable()) {
            skippedCaptures_ =
            GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void addAllSkippedCaptures(Iterable<? extends CapturedBitmap> values) {
        ensureSkippedCapturesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, skippedCaptures_);
    }

    private void addSkippedCaptures(CapturedBitmap value) {
        if (value == null) {
            throw new NullPointerException();
        }
        ensureSkippedCapturesIsMutable();
        skippedCaptures_.add(value);
    }

    public static CaptureLimits.Builder newBuilder() {
        return (CaptureLimits.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class CapturedBitmap extends
            GeneratedMessageLite<CapturedBitmap, CapturedBitmap.Builder> implements
            MessageLiteOrBuilder {
        private CapturedBitmap() {
        }

        private int bitField0_;
        public static final int BITMAPID_FIELD_NUMBER = 1;

        private int bitmapId_;

        public static final int ORIGINALBYTES_FIELD_NUMBER = 2;

        private int originalBytes_;

        public static final int COMPRESSEDBYTES_FIELD_NUMBER = 3;

        private int compressedBytes_;

        private static final CapturedBitmap DEFAULT_INSTANCE;

        public static final class Builder extends
                GeneratedMessageLite.Builder<CapturedBitmap, CapturedBitmap.Builder> implements
                MessageLiteOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public CapturedBitmap.Builder setOriginalBytes(int value) {
                copyOnWrite();
                ((CapturedBitmap) this.instance).setOriginalBytes(value);
                return this;
            }

            public CapturedBitmap.Builder setBitmapId(int value) {
                copyOnWrite();
                ((CapturedBitmap) this.instance).setBitmapId(value);
                return this;
            }

            public CapturedBitmap.Builder setCompressedBytes(int value) {
                copyOnWrite();
                ((CapturedBitmap) this.instance).setCompressedBytes(value);
                return this;
            }
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CapturedBitmap();
                }
                case NEW_BUILDER: {
                    return new CapturedBitmap.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "bitmapId_",
                            "originalBytes_",
                            "compressedBytes_",};
                    String info =
                            "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u1004\u0000";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<CapturedBitmap> parser = PARSER;
                    if (parser == null) {
                        synchronized (CapturedBitmap.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        private static volatile Parser<CapturedBitmap> PARSER;

        private void setOriginalBytes(int value) {
            originalBytes_ = value;
        }

        private void setBitmapId(int value) {
            bitmapId_ = value;
        }

        // compressedBytes is the only field tracked by a presence bit
        private void setCompressedBytes(int value) {
            bitField0_ |= 0x00000001;
            compressedBytes_ = value;
        }

        public static CapturedBitmap.Builder newBuilder() {
            return (CapturedBitmap.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        static {
            CapturedBitmap defaultInstance = new CapturedBitmap();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(CapturedBitmap.class, defaultInstance);
        }
    }

    static {
        DEFAULT_INSTANCE = new CaptureLimits();
        GeneratedMessageLite.registerDefaultInstance(
                CaptureLimits.class, DEFAULT_INSTANCE);
    }


    public enum CaptureLimitType
            implements
            Internal.EnumLite {
        single(0),
        total(1),
        UNRECOGNIZED(-1),
        ;


        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return this.value;
        }

        public static CaptureLimitType forNumber(int value) {
            switch (value) {
                case 0:
                    return single;
                case 1:
                    return total;
                default:
                    return null;
            }
        }

        private static final Internal.EnumLiteMap<CaptureLimitType>
                internalValueMap =
                new Internal.EnumLiteMap<CaptureLimitType>() {
                    @Override
                    public CaptureLimitType findValueByNumber(int number) {
                        return CaptureLimitType.forNumber(number);
                    }
                };


        private final int value;

        private CaptureLimitType(int value) {
            this.value = value;
        }

    }
}
