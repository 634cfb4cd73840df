package replay;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TabSelection extends
        GeneratedMessageLite<TabSelection, TabSelection.Builder> implements
        MessageLiteOrBuilder {
  private TabSelection() {
    tabID_ = "";
  }
  public static final int VIEWID_FIELD_NUMBER = 1;
  private int viewID_;

  private void setViewId(int value) {
    viewID_ = value;
  }

  public static final int TABID_FIELD_NUMBER = 2;
  private String tabID_;

  private void setTabId(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    tabID_ = value;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static final class Builder extends
      GeneratedMessageLite.Builder<TabSelection, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public Builder setTabId(
        String value) {
      copyOnWrite();
      ((TabSelection) this.instance).setTabId(value);
      return this;
    }

    public Builder setViewId(int value) {
      copyOnWrite();
      ((TabSelection) this.instance).setViewId(value);
      return this;
    }
  }
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new TabSelection();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "viewID_",
            "tabID_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\u0208";
          return GeneratedMessageLite.newMessageInfo(
              DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<TabSelection> parser = PARSER;
        if (parser == null) {
          synchronized (TabSelection.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<TabSelection>(
                      DEFAULT_INSTANCE);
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

  private static final TabSelection DEFAULT_INSTANCE;

  private static volatile Parser<TabSelection> PARSER;

  static {
    TabSelection defaultInstance = new TabSelection();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      TabSelection.class, defaultInstance);
  }
}
