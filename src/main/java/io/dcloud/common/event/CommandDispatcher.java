package io.dcloud.common.event;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.adapter.util.MessageHandler;

import java.util.ArrayList;

class CommandDispatcher {

    AbsMgr mMgr = null;

    CommandDispatcher(AbsMgr absmgr) {
        mMgr = absmgr;
    }

    class Command {
        String action;  // 动作
        String value;
    }

    private ArrayList<Command> parseCommands(String commands) {
        ArrayList<Command> cmdList = new ArrayList<Command>(1);
        String c = commands;
        if (c.startsWith("snc:")) {
            c = c.substring(4);
        }
        c = c.trim();
        int len = c.length();
        int start = 0;
        ArrayList<String> commandSegments = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            char ch = c.charAt(i);
            // whitespace only separates an action from its value; a value runs to the line end
            if (isWhitespace(ch) && commandSegments.size() % 2 == 0 || isLineBreak(ch) || i + 1 == len) {
                int end = i + 1;
                String ins = c.substring(start, end).trim();
                if (!"".equals(ins)) {
                    commandSegments.add(ins);
                    start = end;
                }
            }
        }

        int commandCount = commandSegments.size();
        for (int i = 0; i + 1 < commandCount; i += 2) {
            Command command = new Command();
            command.action = commandSegments.get(i);
            command.value = commandSegments.get(i + 1);
            cmdList.add(command);
        }
        return cmdList;
    }

    void dispatch(String commands) {
        MessageHandler.sendMessage(new MessageHandler.IMessages() {
            @Override
            public void execute(Object msg) {
                ArrayList<Command> cmds = parseCommands(commands);
                for (Command cmd : cmds) {
                    if ("update".equals(cmd.action)) {
                        String value = cmd.value;
                        if ("all".equals(value)) {
							mMgr.processEvent(IMgr.MgrType.WindowMgr, 13, null);
                        } else if ("current".equals(value)) {
                            mMgr.processEvent(IMgr.MgrType.WindowMgr, 12, null);
                        } else {
                            mMgr.processEvent(IMgr.MgrType.WindowMgr, 14, value);
                        }
                    } 
                }
            }
        }, null);
    }

    boolean isLineBreak(char ch) {
        return (ch == '\r' || ch == '\n');
    }

    boolean isWhitespace(char ch) {
        return (ch == '\t' || // HORIZONTAL TABULATION.
                ch == '\u000B' || // VERTICAL TABULATION.
                ch == '\f' || // FORM FEED.
                ch == ' ' || // SPACE.
                ch == '\u00A0' || // NO-BREAK SPACE.
                ch == '\u3000'); // IDEOGRAPHIC SPACE.
    }
}
