package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the remoteportSSL command from the init file
 */
class ParseremoteportSSL extends Parser
{

        void parse() throws IOException
        {
          Initialization.remoteportSSL = getNumber();
        }
}
