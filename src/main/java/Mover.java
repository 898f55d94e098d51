import javax.microedition.lcdui.Graphics;

/**
 * Moves by per-frame acceleration and velocity, can stop at a target position on each axis, and
 * clears enabled when its countdown runs out.
 */
public class Mover extends Effects {

    protected boolean active;
    protected boolean blocked;

    protected int velX; // Velocidade em X.
    protected int velY; // Velocidade em Y.

    protected int accX; // Aceleração em X.
    protected int accY; // Aceleração em Y.

    protected int limitX; // > 0 para parar em stopX movendo para direita, < 0 movendo para esquerda, 0 sem limite em X.
    protected int limitY; // > 0 para parar em stopY movendo para baixo, < 0 movendo para cima, 0 sem limite em Y.

    protected int stopX; // Posição X onde o movimento em X para.
    protected int stopY; // Posição Y onde o movimento em Y para.

    /**
     * Set by update only. 16 means moving right, 8 left, 4 down and 2 up. A bit is set only while
     * that axis moves without reaching its limit.
     */
    protected int collisionFlags; // Flags das direções do movimento atual.

    protected AnimationState frames; // Estado da animação.

    protected int selectedIndex; // Índice selecionado no Frame ao desenhar; -1 se nenhum.

    protected long timeLeft; // Tempo restante antes de desabilitar; 0 se nunca expira.
    protected boolean enabled; // True se ativo.

    protected int[] bounds = new int[4]; // Limites atuais (x, y, largura, altura).
    /**
     * A value of 0 at index 2 in either array marks the bounds as not yet computed.
     */
    protected int[] previousBounds = new int[4]; // Limites absolutos (minX, minY, maxX, maxY).

    protected int mode; // Modo do movimentador. Modo padrão é 0.

    /**
     * Cria novo movimentador.
     */
    public Mover() {
        // Must exist before reset runs, because reset calls frames.reset().
        this.frames = new AnimationState(); // Cria novo estado de animação.
        reset();
    }

    /**
     * Inicializa ou reinicia o objeto.
     */
    public void reset() {
        super.resetState(); // Reseta o objeto.
        frames.reset(); // Reseta o estado da animação.

        this.active = false;
        this.blocked = false;
        this.velX = 0;
        this.velY = 0;
        this.accX = 0;
        this.accY = 0;
        this.limitX = 0;
        this.limitY = 0;
        this.stopX = 0;
        this.stopY = 0;
        this.mode = 0; // Retorna o modo para o padrão (0).
        this.collisionFlags = 0;
        // -1 means no selection; paintContent passes it to Frame.select.
        this.selectedIndex = -1;
        this.timeLeft = 0;
        this.enabled = true;

        // Zera os limites.
        this.bounds[0] = 0;
        this.bounds[1] = 0;
        this.bounds[2] = 0;
        this.bounds[3] = 0;

        this.previousBounds[0] = 0;
        this.previousBounds[1] = 0;
        this.previousBounds[2] = 0;
        this.previousBounds[3] = 0;
    }

    /**
     * Obtém se o objeto está ativo.
     *
     * @return Ativo ou não.
     */
    public boolean getActive() {
        return this.active;
    }

    /**
     * Ponha se o objeto está ativo.
     *
     * @param active Ativo ou não.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Obtém se o objeto está bloqueado.
     *
     * @return Bloqueado ou não.
     */
    public boolean getBlocked() {
        return this.blocked;
    }

    /**
     * Ponha o estado do objeto para bloqueado ou não.
     *
     * @param blocked Bloqueado ou não.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Ponha o modo do movimentador. Use 0 para modo padrão.
     *
     * @param mode O novo modo para ser alterado.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Volta as velocidades e acelerações para 0 e remove os limites.
     */
    public void resetVelocity() {
        this.velX = 0;
        this.velY = 0;
        this.accX = 0;
        this.accY = 0;
        this.collisionFlags = 0; // Reseta flags de direção.
        this.limitX = 0; // Remove limite em X.
        this.limitY = 0; // Remove limite em Y.
    }

    /**
     * Obtém os limites (x, y, largura, altura), computando-os se necessário.
     */
    public int[] getBounds() {
        // A width of 0 marks the bounds as stale, so a frame whose width really is 0 is recomputed
        // on every call.
        if (this.bounds[2] == 0) { // Computa apenas se a largura ainda é 0.
            this.computeBounds();
        }
        return this.bounds;
    }

    /**
     * Computa os limites absolutos do quadro atual, guarda-os em
     * previousBounds e converte bounds para (x, y, largura, altura).
     */
    private void computeBounds() {
        // Zeroed first, so a hidden object or one without a frame set gets an empty box.
        this.bounds[0] = 0;
        this.bounds[1] = 0;
        this.bounds[2] = 0;
        this.bounds[3] = 0;

        // Calcula os limites do quadro atual.
        if (getFrameSet() != null && !isHidden()) {
            getFrameSet().getRect(this.bounds, getCurrentFrame(), 0, posX, posY, getTransform());
        }
        // Copied before the conversion, so previousBounds keeps the corners. For example, corners
        // (10, 20, 42, 52) become bounds (10, 20, 32, 32).
        this.previousBounds[0] = this.bounds[0];
        this.previousBounds[1] = this.bounds[1];
        this.previousBounds[2] = this.bounds[2];
        this.previousBounds[3] = this.bounds[3];
        // Subtraindo os mínimos dos máximos obtemos a largura e a altura.
        this.bounds[2] -= this.bounds[0];
        this.bounds[3] -= this.bounds[1];
    }

    /**
     * Obtém os limites absolutos (minX, minY, maxX, maxY).
     */
    public int[] getPreviousBounds() {
        if (this.previousBounds[2] == 0) {
            getBounds();
        }
        return this.previousBounds;
    }

    /**
     * Atualiza este movimentador.
     *
     * @param deltaFrameTime Tempo decorrido desde o último quadro.
     */
    public void update(long deltaFrameTime) {
        // Aplica o tempo que resta.
        if (this.timeLeft > 0) { // 0 significa que nunca expira.
            this.timeLeft -= deltaFrameTime;
            if (this.timeLeft <= 0) { // Tempo acabou neste quadro.
                this.enabled = false;
            }
        }

        // Processa velocidades.
        this.velX += this.accX;
        this.velY += this.accY;

        this.posX += this.velX;
        this.posY += this.velY;

        // Rebuilt every frame. On the frame where a limit is reached, that axis adds no bit.
        this.collisionFlags = 0; // Reseta.

        // Limitações pelo sentido horizontal.
        if (this.velX > 0) { // Movendo para a direita.
            // Reaching the limit snaps to stopX and clears velocity, acceleration and the limit, so
            // the stop happens only once.
            if ((this.limitX > 0) && (this.posX >= this.stopX)) {
                this.posX = this.stopX;
                this.accX = 0;
                this.velX = 0;
                this.limitX = 0;
            } else {
                // The horizontal bit is assigned and the vertical bit is ORed in later. Moving
                // right and down gives 16 | 4 = 20.
                this.collisionFlags = 16;
            }
        } else if (this.velX < 0) { // Movendo para a esquerda.
            if ((this.limitX < 0) && (this.posX <= this.stopX)) {
                this.posX = this.stopX;
                this.accX = 0;
                this.velX = 0;
                this.limitX = 0;
            } else {
                this.collisionFlags = 8;
            }
        }

        // Limitações pelo sentido vertical.
        if (this.velY > 0) { // Movendo para baixo.
            if ((this.limitY > 0) && (this.posY >= this.stopY)) {
                this.posY = this.stopY;
                this.accY = 0;
                this.velY = 0;
                this.limitY = 0;
            } else {
                this.collisionFlags |= 4;
            }
        } else if (this.velY < 0) { // Movendo para cima.
            if ((this.limitY < 0) && (this.posY <= this.stopY)) {
                this.posY = this.stopY;
                this.accY = 0;
                this.velY = 0;
                this.limitY = 0;
            } else {
                this.collisionFlags |= 2;
            }
        }
        // The frame advances before the bounds are computed, so the bounds match the new frame and
        // position.
        updateFrame(); // Atualiza o objeto.
        computeBounds(); // Faz o cálculo dos limites.
    }

    /**
     * Renderiza o movimentador.
     *
     * @param g Gráfico para ser usado como renderizador.
     */
    public void render(Graphics g) {
        paintContent();
    }

    /**
     * Obtém o estado atual da animação.
     */
    public AnimationState getFrames() {
        return this.frames;
    }

    /**
     * Desenha o conteúdo usando o índice selecionado no Frame.
     */
    public void paintContent() {
        {
            Frame pi = getFrameSet();
            // The selection applies only to this draw. select(-1) afterwards leaves the Frame with
            // no selection.
            pi.select(this.selectedIndex); // Seleciona o índice atual.
            super.paintContent();
            pi.select(-1);
        }
    }

    /**
     * Obtém o índice selecionado.
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Ponha o índice selecionado.
     */
    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    /**
     * Ponha o tempo que resta antes que o objeto seja desabilitado. Use 0 (o
     * padrão) para que nunca expire.
     *
     * @param ms O tempo restante.
     */
    public void setTimeLeft(long ms) {
        this.timeLeft = ms;
    }

    /**
     * Ponha o objeto como ativo ou não.
     *
     * @param enabled True ou falso.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Obtém se o objeto está ativo.
     *
     * @return True ou falso.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setSize(int w, int h) {
        // Zeroing both widths makes getBounds and getPreviousBounds recompute after the resize.
        this.previousBounds[2] = 0;
        this.bounds[2] = 0;
        super.setSize(w, h);

    }

    /**
     * Move o objeto para a posição dada, deslocando também os limites
     * absolutos.
     *
     * @param newX A nova posição X.
     * @param newY A nova posição Y.
     */
    public final void moveTo(int newX, int newY) {
        // Only the cached min corner is shifted by the move delta. For example, posX 100 to 130
        // adds 30 to previousBounds[0]. The next computeBounds refreshes everything.
        this.previousBounds[0] += newX - this.posX;
        this.previousBounds[1] += newY - this.posY;
        this.posX = newX;
        this.posY = newY;
    }
}
